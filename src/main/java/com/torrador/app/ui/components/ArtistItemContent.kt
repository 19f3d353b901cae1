/*
 * Draws the lazy-list row at an index: looks up the artist, marks it selected by id, and hands
 * ArtistResultRow a remembered toggle action.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.torrador.app.song.ArtistSummary

private class ArtistItemContent(
    private val items: List<Any?>,
    private val selectedIds: Set<Any?>,
    private val artistImageUrlFor: (ArtistSummary) -> Any?,
    private val onToggle: (ArtistSummary) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if the item at this index is null or not an ArtistSummary.
        val artist = items[index] as ArtistSummary
        // Selection goes by id, so items sharing an id are selected together.
        val selected = selectedIds.contains(artist.id)
        val imageUrl = artistImageUrlFor
        // The click action is kept across recompositions until the callback or the artist changes.
        val onClick = remember(onToggle, artist) { ArtistToggleAction(onToggle, artist) }
        ArtistResultRow(
            artist,
            selected,
            imageUrl,
            onClick,
        )
    }
}
