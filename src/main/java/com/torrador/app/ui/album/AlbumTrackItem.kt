/*
 * Renders one album track row for the given list index. Playable songs become an AlbumTrackRow
 * with per-song click actions. Unplayable songs become a LockedTrackRow, or render nothing while
 * waitingSingle is true.
 */
package com.torrador.app.ui.album

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.torrador.app.album.AlbumPageUiState
import com.torrador.app.song.SongWithArtist

class AlbumTrackItem(
    private val items: List<SongWithArtist>,
    private val playingSongId: String?,
    private val isPlaying: Boolean,
    private val state: AlbumPageUiState,
    private val onPlay: (SongWithArtist) -> Unit,
    private val onToggleLike: (String) -> Unit,
    private val onOpenMenu: (SongWithArtist) -> Unit,
    private val onOpenCredits: (SongWithArtist) -> Unit,
    private val waitingSingle: Boolean,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items; an out-of-range index throws before anything is drawn.
        val song = items[index]
        if (song.isPlayable) {
            // With no trackNumber, the 1-based list position is used: a song at index 2 shows as
            // 3.
            val trackNumber = song.trackNumber ?: (index + 1)
            val isCurrentTrack =
                song.id == playingSongId
            // A paused current song has isCurrentTrack true and isCurrentPlaying false.
            val isCurrentPlaying =
                song.id == playingSongId && isPlaying
            val isLiked = state.likedSongIds.contains(song.id)
            // Each remember is keyed on the callback and the song. The same action object is kept
            // across recompositions until either one changes.
            val playSongForItem = remember(onPlay, song) { PlaySongAction(onPlay, song) }
            val toggleLikeForItem = remember(onToggleLike, song) { ToggleLikeAction(onToggleLike, song) }
            val openMenuForItem = remember(onOpenMenu, song) { OpenMenuAction(onOpenMenu, song) }
            val openCreditsForItem = remember(onOpenCredits, song) { OpenCreditsAction(onOpenCredits, song) }
            AlbumTrackRow(trackNumber, song, isCurrentTrack, isCurrentPlaying, isLiked, playSongForItem, toggleLikeForItem, openMenuForItem, openCreditsForItem)
        } else {
            // Locked tracks are not shown while waiting for the single.
            if (!waitingSingle) {
                // Locked rows use the same fallback, so numbering stays consistent with playable
                // rows.
                val trackNumber = song.trackNumber ?: (index + 1)
                LockedTrackRow(position = trackNumber, title = song.title)
            }
        }
    }
}
