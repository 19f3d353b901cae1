/*
 * Draws one scheduled-album card by index, giving it the current time and whether the album is
 * presaved, with the open and presave callbacks bound to that album.
 */
package com.torrador.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.torrador.app.album.Album
import com.torrador.app.browse.BrowseUiState

/**
 * The Upcoming-releases row: one item per scheduled-album card. [nowState] is read inside the item
 * body so each card sees the current time.
 */
internal class UpcomingAlbumItem(
    private val items: List<Album>,
    private val state: BrowseUiState,
    private val artworkUrlFor: (String?) -> String?,
    private val onOpenAlbum: (Album) -> Unit,
    private val onTogglePresave: (Album) -> Unit,
    private val nowState: State<Long>,
) {
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
        val album = items[index]
        // Reading the state here, inside the composable, makes this item recompose whenever the
        // time value changes.
        val now = nowState.value
        // The bound callbacks are remembered per album, so they stay the same across those
        // time-driven recompositions.
        UpcomingCard(album = album, now = now, isPresaved = album.id in state.presavedAlbumIds, artworkUrlFor = artworkUrlFor, onOpenAlbum = remember(onOpenAlbum, album) { { onOpenAlbum(album) } }, onTogglePresave = remember(onTogglePresave, album) { { onTogglePresave(album) } })
    }
}
