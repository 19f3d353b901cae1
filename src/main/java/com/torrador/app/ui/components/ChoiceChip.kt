/*
 * Shows a text chip that fills faintly, outlines and colours its label in the theme primary when
 * selected, and reports taps through onClick. The same interaction source is passed to both
 * clickable and pressScale, so they see the same presses. Compact size only swaps padding and text
 * style.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Shared by clip and border, so the fill and the outline follow the same 10dp corners.
 */
private val ChipShape = RoundedCornerShape(10.dp)

/**
 * Selectable rounded chip. [size] = [ChipSize.Compact] shrinks
 * padding/typography for dense rows; default is the standard sizing.
 */
@Composable
fun ChoiceChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    size: ChipSize = ChipSize.Regular,
) {
    val interaction = rememberPressInteractionSource()
    val compact = size == ChipSize.Compact
    val paddingH = if (compact) 10.dp else 12.dp
    val paddingV = if (compact) 5.dp else 7.dp
    val textStyle = if (compact) MaterialTheme.typography.bodySmall else MaterialTheme.typography.labelLarge
    // Clip comes first so the background and the tap area are rounded, while padding comes last so
    // it sits inside the border and the clickable area.
    Box(
        modifier
            .clip(ChipShape)
            .background(
                if (selected) MaterialTheme.colorScheme.primary.copy(alpha = 0.18f) else Color.Transparent,
            )
            .border(
                1.dp,
                if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline.copy(alpha = 0.6f),
                ChipShape,
            )
            .clickable(
                interactionSource = interaction,
                indication = null,
                onClick = onClick,
            )
            .pressScale(interaction)
            .padding(horizontal = paddingH, vertical = paddingV),
    ) {
        // The label weight and colour change with selection as well, so the state shows even
        // though the background tint is only 0.18 alpha.
        Text(
            label,
            style = textStyle,
            color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
        )
    }
}
