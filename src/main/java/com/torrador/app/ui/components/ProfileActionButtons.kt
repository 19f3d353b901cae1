/*
 * Two Compose buttons for a profile screen: a 38 dp rounded-square icon button with a hairline
 * border, and a 48 dp filled circle that switches between play and pause glyphs. Each one turns
 * off the default ripple and wires a single remembered interaction source into both clickable and
 * pressScale, so the press feedback follows that button's own taps.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

// ── Icon-only control button ────────────────────────────────────────────────

@Composable
fun ProfileIconButton(
    icon: ImageVector,
    contentDescription: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Passing this same source to clickable and pressScale lets pressScale see the presses that
    // clickable emits, and indication = null removes the default ripple.
    val interaction = rememberPressInteractionSource()
    // One shape instance feeds both clip and hairlineBorder, so the border follows the same 10 dp
    // corners as the clipped area.
    val shape = RoundedCornerShape(10.dp)
    Box(
        modifier = modifier
            .size(38.dp)
            .clip(shape)
            .hairlineBorder(shape)
            .clickable(interactionSource = interaction, indication = null, onClick = onClick)
            .pressScale(interaction),
        contentAlignment = Alignment.Center
    ) {
        // A 17 dp glyph centred in the 38 dp box leaves 10.5 dp of space on each side.
        Icon(
            icon,
            contentDescription,
            modifier = Modifier.size(17.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

// ── Play / pause primary action ─────────────────────────────────────────────

@Composable
fun ProfilePlayButton(
    isPlaying: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // This is the same press wiring as the icon button, but here the fill comes from the primary
    // colour, clipped to a circle.
    val interaction = rememberPressInteractionSource()
    Box(
        modifier = modifier
            .size(48.dp)
            .clip(CircleShape)
            .background(MaterialTheme.colorScheme.primary)
            .clickable(interactionSource = interaction, indication = null, onClick = onClick)
            .pressScale(interaction),
        contentAlignment = Alignment.Center
    ) {
        // The branches size their glyphs differently, 18 dp for pause and 24 dp for the play
        // arrow, and only the play arrow carries a content description.
        if (isPlaying) {
            PauseIcon(
                tint = MaterialTheme.colorScheme.onPrimary,
                modifier = Modifier.size(18.dp)
            )
        } else {
            Icon(
                Icons.Filled.PlayArrow,
                "Play",
                Modifier.size(24.dp),
                tint = MaterialTheme.colorScheme.onPrimary
            )
        }
    }
}
