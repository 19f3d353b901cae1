/*
 * Draws one playlist row in a lazy list from its index. It looks up the song and wraps each
 * per-song callback in a remembered action object. It then works out the row's current, playing,
 * liked and added-by-me flags from the state given at construction. The flags are recomputed on
 * every call, but each action instance is reused until its callback or song changes.
 */
package com.torrador.app.ui.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.torrador.app.playlist.PlaylistUiState
import com.torrador.app.song.SongWithArtist

internal class PlaylistTrackItemContent(
    private val items: List<SongWithArtist>,
    private val artworkUrlFor: (SongWithArtist) -> String?,
    private val playingSongId: String?,
    private val isPlaying: Boolean,
    private val likedSongIds: Set<String>,
    private val state: PlaylistUiState,
    private val onPlay: (SongWithArtist) -> Unit,
    private val onToggleLike: (String) -> Unit,
    private val onOpenMenu: (SongWithArtist) -> Unit,
    private val onRemoveSong: (SongWithArtist) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val song = items[index]
        // Keyed on both the callback and the song, so a new action is built only when either
        // changes. The action classes do not override equality, so reusing the instance keeps the
        // row's argument equal between calls.
        val playAction = remember(onPlay, song) {
            PlaylistTrackPlayAction(onPlay, song)
        }
        val toggleLikeAction = remember(onToggleLike, song) {
            PlaylistTrackToggleLikeAction(onToggleLike, song)
        }
        val openMenuAction = remember(onOpenMenu, song) {
            PlaylistTrackOpenMenuAction(onOpenMenu, song)
        }
        val removeAction = remember(onRemoveSong, song) {
            PlaylistTrackRemoveAction(onRemoveSong, song)
        }
        PlaylistTrackRow(
            song = song,
            artworkUrlFor = artworkUrlFor,
            isCurrent = song.id == playingSongId,
            isPlaying = song.id == playingSongId && isPlaying,
            isLiked = likedSongIds.contains(song.id),
            isAddedByCurrentUser = !state.isOwner && state.canAddSongs && song.id in state.songsIAdded,
            onPlay = playAction,
            onToggleLike = toggleLikeAction,
            onOpenMenu = openMenuAction,
            onRemoveSong = removeAction,
            modifier = with(scope) { Modifier.animateItem() },
        )
    }
}
