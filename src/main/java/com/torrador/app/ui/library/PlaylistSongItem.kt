/*
 * Draws the suggested-track row for the song at one list position. The row is marked current when
 * its id equals playingSongId, and shown as playing only when it is current and isPlaying is true.
 * Play and add taps pass the song to the matching callback.
 */
package com.torrador.app.ui.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.torrador.app.song.SongWithArtist

private class PlaylistSongItem(
    private val items: List<SongWithArtist>,
    private val artworkUrlFor: (String) -> String?,
    private val playingSongId: String?,
    private val isPlaying: Boolean,
    private val onPlaySuggestion: (SongWithArtist) -> Unit,
    private val onAddSuggestion: (SongWithArtist) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val song = items[index]
        val isCurrent = song.id == playingSongId
        // A paused current song has isCurrent true but isPlayingNow false, and a null
        // playingSongId marks no row as current.
        val isPlayingNow = isCurrent && isPlaying
        SuggestedTrackRow(
            song = song,
            artworkUrlFor = artworkUrlFor,
            isCurrent = isCurrent,
            isPlaying = isPlayingNow,
            onPlay = { onPlaySuggestion(song) },
            onAdd = { onAddSuggestion(song) },
            modifier = with(scope) { Modifier.animateItem() },
        )
    }
}
