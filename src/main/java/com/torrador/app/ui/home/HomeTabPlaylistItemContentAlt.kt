/*
 * Turns a list of playlists into content for each lazy-list index. Each item is a
 * PublicPlaylistCard built from the playlist, its save count and song count taken from the browse
 * state maps, and covers from playlistCovers. A click passes that playlist to
 * onOpenPublicPlaylist.
 */
package com.torrador.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.torrador.app.browse.BrowseUiState
import com.torrador.app.playlist.Playlist
import com.torrador.app.ui.components.PublicPlaylistCard
import com.torrador.app.ui.components.playlistCovers

/**
 * If playlistSaveCounts has no entry for the id, saves is 0L. If playlistPreviews has no entry,
 * songCount is 0. Both cases still render the card, for example as 0 saves and 0 songs. The index
 * must be within items, or items[index] throws.
 */
@Suppress("LambdaLast")
@Composable
private fun HomeTabPlaylistItemContentAlt(
    items: List<Playlist>,
    state: BrowseUiState,
    artworkUrlFor: (String?) -> String?,
    onOpenPublicPlaylist: (Playlist) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val playlist = items[index]
    val saves = state.playlistSaveCounts[playlist.id] ?: 0L
    val covers = playlistCovers(playlist, state.playlistPreviews)
    val songCount = state.playlistPreviews[playlist.id]?.songCount ?: 0
    PublicPlaylistCard(
        playlist = playlist,
        saves = saves,
        artworkUrlFor = artworkUrlFor,
        onClick = { onOpenPublicPlaylist(playlist) },
        songCount = songCount,
        covers = covers,
    )
}
