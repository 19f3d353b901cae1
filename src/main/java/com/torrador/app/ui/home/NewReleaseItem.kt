/*
 * Draws one new-album card of a lazy list by index, passing the playback ids and the callbacks
 * straight through so that the card handles them itself.
 */
package com.torrador.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.torrador.app.browse.BrowseUiState
import com.torrador.app.browse.StarterItem

/**
 * The New-albums row: one item per new-album carousel card.
 */
internal class NewReleaseItem(
    private val items: List<StarterItem>,
    private val artworkUrlFor: (String?) -> String?,
    private val playingSongId: String?,
    private val isPlaying: Boolean,
    private val onPlay: (StarterItem) -> Unit,
    private val onOpenAlbum: (StarterItem) -> Unit,
    private val state: BrowseUiState,
) {
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // An item counts as followed when its id is in the state's set of new releases from
        // followed artists.
        NewReleaseCard(item = item, artworkUrlFor = artworkUrlFor, playingSongId = playingSongId, isPlaying = isPlaying, onPlay = onPlay, onOpenAlbum = onOpenAlbum, isFollowed = item.id in state.newReleasesFromFollowed)
    }
}
