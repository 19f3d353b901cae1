/*
 * Builds one lazy-list song row by index: flags come from playlist state, playback and likes, then
 * go with per-song callbacks to PlaylistTrackRow. The caller passes the item's LazyItemScope so
 * the row can animate.
 */
package com.torrador.app.ui.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.torrador.app.playlist.Playlist
import com.torrador.app.playlist.PlaylistUiState
import com.torrador.app.song.SongWithArtist

internal class SongItemContent(
    private val items: List<SongWithArtist>,
    private val state: PlaylistUiState,
    private val playlist: Playlist,
    private val playingSongId: String?,
    private val isPlaying: Boolean,
    private val likedSongIds: Set<String>,
    private val artworkUrlFor: (String) -> String?,
    private val onPlay: (SongWithArtist) -> Unit,
    private val onToggleLike: (SongWithArtist) -> Unit,
    private val onOpenMenu: (SongWithArtist) -> Unit,
    private val onRemoveSong: (SongWithArtist) -> Unit,
    private val avatarUrlFor: (String) -> String?,
) {
    @Composable
    operator fun invoke(item: LazyItemScope, index: Int) {
        val song = items[index]
        // The contributor is looked up only for collaborative, non-official playlists; otherwise
        // member stays null.
        val member = state.takeIf { it.isCollaborative && !playlist.isOfficial }?.addedBy(song.id)
        val isOnAir = song.id == playingSongId
        // isOnAir can be true while showEq is false, whenever isPlaying is false.
        val showEq = song.id == playingSongId && isPlaying
        val isLiked = song.id in likedSongIds
        // Non-owners may remove only songs they added themselves, and only while they can add
        // songs.
        val canRemove = !state.isOwner && state.canAddSongs && song.id in state.songsIAdded
        val rowModifier = with(item) { Modifier.animateItem() }
        PlaylistTrackRow(song, artworkUrlFor, isOnAir, showEq, isLiked, canRemove, { onPlay(song) }, { onToggleLike(song) }, { onOpenMenu(song) }, { onRemoveSong(song) }, rowModifier, member, avatarUrlFor)
    }
}
