/*
 * Supplies the row for a given lazy-list index, with selection taken from selectedIds and a toggle
 * callback bound to that row's artist.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.torrador.app.song.ArtistSummary

class ArtistResultItemsB(
    private val items: List<ArtistSummary>,
    private val selectedIds: Set<String>,
    private val artistImageUrlFor: (ArtistSummary) -> String?,
    private val onToggle: (ArtistSummary) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // items[index] throws when index is outside items, so the list's item count must equal
        // items.size.
        val artist = items[index]
        ArtistResultRow(
            artist = artist,
            selected = artist.id in selectedIds,
            artistImageUrlFor = artistImageUrlFor,
            onToggle = remember(onToggle, artist) { { onToggle(artist) } },
        )
    }
}
