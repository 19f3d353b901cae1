/*
 * Draws one recently played card by index and marks it when its song is the one loaded for
 * playback.
 */
package com.torrador.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.torrador.app.song.SongWithArtist

/**
 * The Recently-played row: one item per card.
 */
internal class RecentPlayItem(
    private val items: List<SongWithArtist>,
    private val artworkUrlFor: (String?) -> String?,
    private val playingSongId: String?,
    private val isPlaying: Boolean,
    private val onPlay: (SongWithArtist) -> Unit,
) {
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        val isCurrent = item.id == playingSongId
        // The play callback is bound to this item and remembered until the callback or the item
        // changes, and isCurrentlyPlaying needs both a matching id and active playback.
        RecentPlayCard(item = item, artworkUrlFor = artworkUrlFor, isCurrent = isCurrent, isCurrentlyPlaying = isCurrent && isPlaying, onPlay = remember(onPlay, item) { { onPlay(item) } })
    }
}
