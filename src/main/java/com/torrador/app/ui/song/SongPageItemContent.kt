/*
 * Draws one song row of a lazy list: the song at index goes to SongListItem with flags and
 * callbacks bound to it. Playback state is shared, so each row compares its own id against
 * playingSongId.
 */
package com.torrador.app.ui.song

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.torrador.app.song.SongPageUiState
import com.torrador.app.song.SongWithArtist

/**
 * Row content for [SongListItem]. `nowPlaying` / `isPlaying` are derived
 * per row from the shared `playingSongId`.
 */
class SongPageItemContent(
    private val items: List<SongWithArtist>,
    private val playingSongId: String?,
    private val isPlaying: Boolean,
    private val state: SongPageUiState,
    private val artworkUrlFor: (String) -> String?,
    private val onPlayMore: (SongWithArtist) -> Unit,
    private val onToggleLike: (SongWithArtist) -> Unit,
    private val onOpenCredits: (SongWithArtist) -> Unit,
    private val onOpenMenu: (SongWithArtist) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int): Unit {
        var songItem: SongWithArtist = items[index]
        // Example: playingSongId "a" with isPlaying false gives song "a" nowPlaying true but
        // isPlaying false, and every other row false for both; liked reads state.likedSongIds.
        // Each callback is remembered on its handler and the song, so it stays the same object
        // until either changes.
        SongListItem(
            item = songItem,
            artworkUrlFor = artworkUrlFor,
            nowPlaying = songItem.id == playingSongId,
            isPlaying = songItem.id == playingSongId && isPlaying,
            liked = state.likedSongIds.contains(songItem.id),
            onPlayMore = remember(onPlayMore, songItem) { { onPlayMore(songItem) } },
            onLike = remember(onToggleLike, songItem) { { onToggleLike(songItem) } },
            onCredits = remember(onOpenCredits, songItem) { { onOpenCredits(songItem) } },
            onOpenSongMenu = remember(onOpenMenu, songItem) { { onOpenMenu(songItem) } }
        )
    }
}
