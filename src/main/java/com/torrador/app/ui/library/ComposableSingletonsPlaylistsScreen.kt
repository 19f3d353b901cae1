/*
 * Keeps fixed pieces of the playlists screen's UI as composable lambdas stored once in an object,
 * so every use shares one instance. Each lambda reads no outside state. Those with a receiver
 * (RowScope, LazyItemScope) can only be passed where that scope is supplied, such as a button's
 * content or a lazy-list item. Colors and text styles are read from MaterialTheme when drawn, so
 * they follow the active theme.
 */
package com.torrador.app.ui.library

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Shared composable lambdas used by the playlists screen.
@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsPlaylistsScreen {
    /**
     * Tinted with onBackground, so it reads correctly only when drawn over the theme's background
     * color; "Back" is its accessibility description.
     */
    internal val backIcon: @Composable (() -> Unit) =
        {
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack,
                "Back",
                tint = MaterialTheme.colorScheme.onBackground,
            )
        }
    internal val newPlaylistTitle: @Composable (() -> Unit) =
        {
            Text("New playlist", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        }
    internal val namePlaceholder: @Composable (() -> Unit) =
        { Text("Give it a name") }
    /**
     * The RowScope receiver lets this be passed as a row-based content slot, such as a Material 3
     * button's content.
     */
    internal val createLabel: @Composable (RowScope.() -> Unit) =
        {
            Text("Create", fontWeight = FontWeight.SemiBold)
        }
    internal val cancelLabel: @Composable (RowScope.() -> Unit) =
        {
            Text("Cancel", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    /**
     * The LazyItemScope receiver makes this usable only as lazy-list item content; the 20dp
     * horizontal and 12dp vertical padding keep the hint off the list edges.
     */
    internal val emptyHint: @Composable (LazyItemScope.() -> Unit) =
        {
            Text(
                "Make one, then add tracks from any song's three-dot menu.",
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    /**
     * Adds 32dp of empty height, so when placed last it leaves space after the final item.
     */
    internal val bottomSpacer: @Composable (LazyItemScope.() -> Unit) =
        { Spacer(Modifier.height(32.dp)) }
}
