/*
 * Draws one row of a lazy list of collaboration songs. The index picks a song from items, and
 * CollaborationRow receives that song, the artwork lookup and a play callback bound to it.
 */
package com.torrador.app.ui.upload

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torrador.app.song.SongWithArtist

class CollaborationItem(
    private val items: List<SongWithArtist>,
    private val artworkUrlFor: (SongWithArtist) -> String?,
    private val onPlayCollaboration: (SongWithArtist) -> Unit
) {
    @Composable
    operator fun invoke(
        item: LazyItemScope,
        index: Int
    ) {
        // The index must lie within items, or the list access throws.
        val song = items[index]
        CollaborationRow(
            song = song,
            artworkUrlFor = artworkUrlFor,
            onPlay = { onPlayCollaboration(song) },
            modifier = Modifier.Companion.padding(horizontal = 16.dp, vertical = 4.dp)
        )
    }
}
