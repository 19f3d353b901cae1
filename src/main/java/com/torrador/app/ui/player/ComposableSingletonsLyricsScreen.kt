/*
 * Stores two reusable composable bodies for a lyrics view: a lazy-list item noting that the lyrics
 * are not timed to the music, and a down-arrow icon described as closing the lyrics. Both read
 * their colours from MaterialTheme when composed.
 */
package com.torrador.app.ui.player

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsLyricsScreen {

    val lyricsNoteItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "These lyrics are not timed to the music.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
            modifier = Modifier.padding(top = 24.dp),
        )
    }

    /**
     * Takes no LazyItemScope receiver, so unlike the note it fits any plain composable slot, such
     * as a button's content.
     */
    val closeLyricsIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.KeyboardArrowDown,
            contentDescription = "Close lyrics",
            tint = MaterialTheme.colorScheme.onBackground,
            modifier = Modifier.size(24.dp),
        )
    }

}
