/*
 * Holds two fixed lazy-list item bodies for a comments list, each stored once so callers reuse the
 * same lambda: one is an 8 dp vertical gap, the other a padded message saying no comments exist
 * yet.
 */
package com.torrador.app.ui.player

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsCommentsScreen {

    val commentsSpacerItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(8.dp))
    }

    /**
     * Colour and text style are read from MaterialTheme when composed, so the message follows the
     * current theme.
     */
    val noCommentsItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "No comments yet. Be the first.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 32.dp),
        )
    }

}
