/*
 * Renders one public playlist card per lazy-list index, combining a playlist from the fixed list
 * with its save count and preview data from the shared browse state.
 */
package com.torrador.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.torrador.app.browse.BrowseUiState
import com.torrador.app.playlist.Playlist
import com.torrador.app.ui.components.PublicPlaylistCard
import com.torrador.app.ui.components.playlistCovers

// Item content for a lazy list of public playlists on the home tab.
class HomeTabPlaylistItem(
    private val items: List<Playlist>,
    private val state: BrowseUiState,
    private val artworkUrlFor: (String) -> String,
    private val onOpenPublicPlaylist: (Playlist) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must lie within items, or the lookup throws.
        val playlist = items[index]
        // Playlists missing from either map show zero saves and zero songs instead of failing.
        PublicPlaylistCard(
            playlist = playlist,
            saveCount = state.playlistSaveCounts[playlist.id] ?: 0L,
            artworkUrlFor = artworkUrlFor,
            onClick = { onOpenPublicPlaylist(playlist) },
            songCount = state.playlistPreviews[playlist.id]?.songCount ?: 0,
            artworkSongCovers = playlistCovers(playlist, state.playlistPreviews),
        )
    }
}
