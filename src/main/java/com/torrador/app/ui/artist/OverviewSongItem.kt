/*
 * Renders the song at a list index as a favourite card. It flags whether the song is the current
 * one and whether it is actively playing, then binds a play handler to that song.
 */
package com.torrador.app.ui.artist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.torrador.app.song.SongWithArtist

private class OverviewSongItem(
    private val items: List<SongWithArtist>,
    private val artworkUrlFor: (String) -> String,
    private val playingSongId: String?,
    private val isPlaying: Boolean,
    private val onPlay: (SongWithArtist) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val song = items[index]
        val isCurrentSong = song.id == playingSongId
        // A song can be current but paused: when isPlaying is false, isCurrentSong may be true
        // while isTrackPlaying is false.
        val isTrackPlaying = isPlaying && isCurrentSong
        val play = remember(onPlay, song) { { onPlay(song) } }
        FavouriteSongCard(song, artworkUrlFor, isCurrentSong, isTrackPlaying, play)
    }
}
