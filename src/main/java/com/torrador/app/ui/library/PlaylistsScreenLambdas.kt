/*
 * Holds fixed Compose lambdas for the playlists screen. Each is typed with a receiver scope
 * (LazyItemScope, RowScope, AnimatedContentScope) so it can go straight into a list item, a button
 * row or an animated content slot. They share no state: colors and type styles are read from
 * MaterialTheme at composition time. The layout toggle icon draws its shapes on a Canvas, scaled
 * from the canvas's own width.
 */
package com.torrador.app.ui.library

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Composable lambdas used by PlaylistsScreen.

internal val backIcon: @Composable () -> Unit = {
    Icon(
        Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Back",
        tint = MaterialTheme.colorScheme.onBackground,
    )
}

internal val emptyBodyText: @Composable LazyItemScope.() -> Unit = {
    Text(
        "Make one, then add tracks from any song's three-dot menu.",
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
}

internal val headerSpacer: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(32.dp)) }

/** Two-state list/grid layout icon drawn as shapes (not text glyphs). */
@Suppress("LongMethod")
internal val layoutToggleIcon: @Composable AnimatedContentScope.(Boolean) -> Unit = { isGrid ->
    val tint = MaterialTheme.colorScheme.onBackground
    Canvas(
        modifier =
            Modifier
                .size(18.dp)
                .semantics { contentDescription = if (isGrid) "Show as grid" else "Show as list" },
    ) {
        // Every shape scales from the canvas width s, so the drawing fits whatever square size the
        // modifier gives it, and corners round at 8% of s.
        val s = size.width
        val r = CornerRadius(s * 0.08f)
        if (isGrid) {
            // Each square is 42% of s, and the second column and row start at off = 58% of s,
            // which leaves a 16% gap; with s = 100 px the squares sit at 0 and 58, each 42 wide.
            val sq = s * 0.42f
            val off = s - sq
            for ((x, y) in listOf(0f to 0f, off to 0f, 0f to off, off to off)) {
                drawRoundRect(tint, Offset(x, y), Size(sq, sq), r)
            }
        } else {
            val bullet = s * 0.17f
            // Rows start at 6%, 42% and 78% of s; with s = 100 px the last bullet ends at 78 + 17
            // = 95, inside the canvas.
            for (f in listOf(0.06f, 0.42f, 0.78f)) {
                val y = s * f
                drawRoundRect(tint, Offset(0f, y), Size(bullet, bullet), r)
                // The bar starts 1.7 bullets in and runs to the right edge. It is 0.6 bullets tall
                // and shifted down 0.2 bullets, so its centre matches the bullet's: for a 17 px
                // bullet, 3.4 + 5.1 = 8.5.
                drawRoundRect(
                    tint,
                    Offset(bullet * 1.7f, y + bullet * 0.2f),
                    Size(s - bullet * 1.7f, bullet * 0.6f),
                    r,
                )
            }
        }
    }
}

internal val createButtonText: @Composable RowScope.() -> Unit = {
    Text("Create", fontWeight = FontWeight.SemiBold)
}

internal val cancelButtonText: @Composable RowScope.() -> Unit = {
    Text("Cancel", color = MaterialTheme.colorScheme.onSurfaceVariant)
}

internal val newPlaylistTitle: @Composable () -> Unit = {
    Text("New playlist", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
}

internal val giveItNameText: @Composable () -> Unit = { Text("Give it a name") }
