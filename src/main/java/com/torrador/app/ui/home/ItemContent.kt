/*
 * Draws one feed entry for a lazy list position by looking up that FeedItem and rendering a
 * FeedCard, passing the URL resolvers through unchanged and turning card and artist taps into the
 * open callbacks.
 */
package com.torrador.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.torrador.app.feed.FeedItem
import com.torrador.app.song.ArtistSummary

private class ItemContent(
    private val items: List<FeedItem>,
    private val artworkUrlFor: (FeedItem) -> String?,
    private val artistImageUrlFor: (ArtistSummary) -> String?,
    private val onOpenItem: (FeedItem) -> Unit,
    private val onOpenArtist: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Indexes the list directly, so an index outside items throws rather than drawing nothing.
        val item = items[index]
        // The artist tap does nothing when the item has no artist or that artist has a null id.
        FeedCard(
            item = item,
            artworkUrlFor = artworkUrlFor,
            artistImageUrlFor = artistImageUrlFor,
            onClick = { onOpenItem(item) },
            onArtistClick = { item.artist?.id?.let(onOpenArtist) },
        )
    }
}
