/*
 * Draws the favourite song at a list index as a FavouriteSongCard. It marks the song whose id
 * equals playingSongId and passes the song to onPlay on tap.
 */
package com.torrador.app.ui.artist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.torrador.app.song.SongWithArtist

class OverviewFavouriteSongItem(
    private val items: List<SongWithArtist>,
    private val artworkUrlFor: (String) -> String?,
    private val playingSongId: String?,
    private val isPlaying: Boolean,
    private val onPlay: (SongWithArtist) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // A matching song is selected even while paused, and it counts as playing only when
        // isPlaying is also true.
        FavouriteSongCard(
            item = item,
            artworkUrlFor = artworkUrlFor,
            isSelected = item.id == playingSongId,
            isPlaying = isPlaying && item.id == playingSongId,
            onPlay = { onPlay(item) },
        )
    }
}
