/*
 * Builds the card for one index of a second public-playlist list, reading the playlist from items
 * and its save count, song count and cover previews from the browse state.
 */
package com.torrador.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.torrador.app.browse.BrowseUiState
import com.torrador.app.playlist.Playlist
import com.torrador.app.ui.components.PublicPlaylistCard
import com.torrador.app.ui.components.playlistCovers

// Item content for a second lazy list of public playlists on the home tab.
class HomeTabPlaylistItem2(
    private val items: List<Playlist>,
    private val state: BrowseUiState,
    private val artworkUrlFor: (String) -> String,
    private val onOpenPublicPlaylist: (Playlist) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // An index outside items throws, so the list's item count must match items.size.
        val playlist = items[index]
        // Absent map entries fall back to zero saves and zero songs.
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
