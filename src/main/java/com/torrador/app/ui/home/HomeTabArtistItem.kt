/*
 * Builds the per-index content lambda for a lazy row of suggested artists, drawing a card for the
 * artist at each index with its follow state read from the browse state.
 */
package com.torrador.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.torrador.app.browse.BrowseUiState
import com.torrador.app.song.ArtistSummary
import com.torrador.app.ui.components.SuggestedArtistCard

/**
 * The index must be within items; each callback is wrapped so it receives the artist at that
 * index.
 */
fun HomeTabArtistItem(
    items: List<ArtistSummary>,
    state: BrowseUiState,
    artistImageUrlFor: (ArtistSummary) -> String?,
    onOpenArtist: (ArtistSummary) -> Unit,
    onToggleFollowArtist: (ArtistSummary) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val artist = items[index]
    val isFollowed = state.followedArtistIds.contains(artist.id)

    SuggestedArtistCard(
        artist = artist,
        isFollowed = isFollowed,
        artistImageUrlFor = artistImageUrlFor,
        onOpenArtist = { onOpenArtist(artist) },
        onToggleFollow = { onToggleFollowArtist(artist) },
    )
}
