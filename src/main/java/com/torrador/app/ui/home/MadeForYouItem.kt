/*
 * Draws one generated-playlist card by index, colouring it from a map built over the whole
 * made-for-you list and binding the open callback to that playlist.
 */
package com.torrador.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.torrador.app.browse.BrowseUiState
import com.torrador.app.browse.GeneratedPlaylist

/**
 * The Made-for-you row: one item per generated playlist.
 */
internal class MadeForYouItem(
    private val items: List<GeneratedPlaylist>,
    private val state: BrowseUiState,
    private val artworkUrlFor: (String?) -> String?,
    private val onOpenGeneratedPlaylist: (GeneratedPlaylist) -> Unit,
) {
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
        val playlist = items[index]
        // getValue throws NoSuchElementException when the id is not a key, so every playlist in
        // items needs an entry in the map built from state.madeForYou.
        val colour = shelfColours(state.madeForYou).getValue(playlist.id)
        GeneratedPlaylistCard(playlist = playlist, colour = colour, artworkUrlFor = artworkUrlFor, onOpenPlaylist = remember(onOpenGeneratedPlaylist, playlist) { { onOpenGeneratedPlaylist(playlist) } })
    }
}
