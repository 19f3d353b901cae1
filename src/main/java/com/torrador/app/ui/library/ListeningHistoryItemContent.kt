/*
 * Renders one row of a lazy song list as a composable that takes the item scope and an index. It
 * looks up the song at that index and derives its current, playing and liked flags from the stored
 * state. It then passes these flags and per-song callbacks to SongListItem.
 */
package com.torrador.app.ui.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.torrador.app.library.LibraryUiState
import com.torrador.app.song.SongWithArtist
import com.torrador.app.ui.song.SongListItem

class ListeningHistoryItemContent(
    private val items: List<SongWithArtist>,
    private val playingSongId: String?,
    private val isPlaying: Boolean,
    private val state: LibraryUiState,
    private val artworkUrlFor: (SongWithArtist) -> String?,
    private val onPlay: (SongWithArtist) -> Unit,
    private val onToggleLike: (String) -> Unit,
    private val onOpenCredits: (SongWithArtist) -> Unit,
    private val onOpenMenu: (SongWithArtist) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val song = items[index]
        val isCurrent = song.id == playingSongId
        // A song counts as playing only when it is current and isPlaying is true, so isCurrent can
        // hold while this is false.
        val isSongPlaying = song.id == playingSongId && isPlaying
        val isLiked = song.id in state.likedSongIds
        // animateItem is a LazyItemScope member, so the scope is entered to build it.
        val modifier = with(scope) { Modifier.animateItem() }
        // Each wrapper is remembered per song and handler, keeping its identity across
        // recompositions until either changes.
        val onTap = remember(song, onPlay) { { onPlay(song) } }
        val toggleLike = remember(song, onToggleLike) { { onToggleLike(song.id) } }
        val openCredits = remember(song, onOpenCredits) { { onOpenCredits(song) } }
        val openMenu = remember(song, onOpenMenu) { { onOpenMenu(song) } }
        SongListItem(
            song = song,
            artworkUrlFor = artworkUrlFor,
            isCurrent = isCurrent,
            isPlaying = isSongPlaying,
            isLiked = isLiked,
            onClick = onTap,
            onToggleLike = toggleLike,
            modifier = modifier,
            onOpenCredits = openCredits,
            onOpenMenu = openMenu,
        )
    }
}
