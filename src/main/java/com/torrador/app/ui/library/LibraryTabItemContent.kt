/*
 * Renders one song row of the Library tab for a given index. It marks the row current, playing or
 * liked by comparing the song's id with playingSongId, isPlaying and state.likedSongIds, and
 * forwards the song or its id to the supplied callbacks.
 */
package com.torrador.app.ui.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.torrador.app.library.LibraryUiState
import com.torrador.app.song.SongWithArtist
import com.torrador.app.ui.song.SongListItem

// Per-item content for songs of the Library tab.
class LibraryTabItemContent(
    val items: List<SongWithArtist>,
    val playingSongId: String?,
    val isPlaying: Boolean,
    val state: LibraryUiState,
    val artworkUrlFor: (SongWithArtist) -> String?,
    val onPlaySong: (SongWithArtist) -> Unit,
    val onToggleLike: (String) -> Unit,
    val onOpenSongMenu: (SongWithArtist) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun LazyItemScope.invoke(index: Int) {
        // The index must lie within items, or the list lookup throws.
        val song = items[index]
        // A row is shown as playing only when it is current and isPlaying is true. For example,
        // the current song while paused gives isCurrent true and isPlaying false.
        SongListItem(
            song = song,
            artworkUrlFor = artworkUrlFor,
            isCurrent = song.id == playingSongId,
            isPlaying = song.id == playingSongId && isPlaying,
            isLiked = song.id in state.likedSongIds,
            onClick = { onPlaySong(song) },
            onLikeClick = { onToggleLike(song.id) },
            modifier = Modifier.animateItem(),
            onMenuClick = { onOpenSongMenu(song) },
        )
    }
}
