/*
 * Renders the artist at a list index as a ranked card, with the rank taken from that position.
 */
package com.torrador.app.ui.artist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.torrador.app.artist.TopArtist

private class OverviewRankedArtistItem(
    private val items: List<TopArtist>,
    private val artistImageUrlFor: (String?) -> String?,
    private val onOpenArtist: (TopArtist) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val artist = items[index]
        // The bound lambda is rebuilt only when the callback or the artist changes.
        val openArtist = remember(onOpenArtist, artist) { { onOpenArtist(artist) } }
        // Rank is one-based, so index 0 shows as rank 1 and index 4 as rank 5.
        RankedArtistCard(
            rank = index + 1,
            artist = artist.artist,
            minutes = artist.minutes,
            artistImageUrlFor = artistImageUrlFor,
            onOpenArtist = openArtist,
        )
    }
}
