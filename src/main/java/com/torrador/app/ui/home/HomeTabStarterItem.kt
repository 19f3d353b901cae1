/*
 * Builds the per-index content lambda for starter items, drawing each as a new-release card
 * flagged when its id is in the followed new-releases set.
 */
package com.torrador.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.torrador.app.browse.BrowseUiState
import com.torrador.app.browse.StarterItem

/**
 * onPlay, onOpenAlbum and the playing song id go to the card unwrapped, unlike the chart and
 * artist builders, which bind each callback to its item.
 */
fun HomeTabStarterItem(
    items: List<StarterItem>,
    artworkUrlFor: (String) -> String?,
    playingSongId: String,
    isPlaying: Boolean,
    onPlay: (StarterItem) -> Unit,
    onOpenAlbum: (StarterItem) -> Unit,
    state: BrowseUiState,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val entry = items[index]
    NewReleaseCard(
        entry = entry,
        artworkUrlFor = artworkUrlFor,
        playingSongId = playingSongId,
        isPlaying = isPlaying,
        onPlay = onPlay,
        onOpenAlbum = onOpenAlbum,
        isFromFollowed = state.newReleasesFromFollowed.contains(entry.id),
    )
}
