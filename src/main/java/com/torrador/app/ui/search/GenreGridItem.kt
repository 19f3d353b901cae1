/*
 * Renders one row of the genre grid from a precomputed list of rows. Each row lists genre names,
 * and may contain a marker entry that stands for the new-releases tile. The invoke operator is
 * called with a lazy item scope and a row index, looks up that row, and draws each entry. Clicks
 * go to the callbacks supplied at construction, and genre art comes from the state's genreArt map
 * keyed by genre name.
 */
package com.torrador.app.ui.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.torrador.app.browse.BrowseUiState

/** One row of the genre grid. Tiles share the row equally; a trailing spacer keeps a single-tile row at half width. */
class GenreGridItem(
    val items: List<List<String>>,
    val onOpenNewReleases: () -> Unit,
    val state: BrowseUiState,
    val genreArtUrlFor: (String) -> String,
    val onOpenGenre: (String) -> Unit,
 ){
    @Composable
    operator fun invoke(
        spec: LazyItemScope,
        row: Int,
    ) {
        // The row index must fall within items, or the lookup throws IndexOutOfBoundsException.
        val rowItems = items[row]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = browseMargin, vertical = 5.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            rowItems.forEach { item ->
                if (item == "__new_releases__") {
                    DoorTile(
                        title = "New releases",
                        caption = "Out now",
                        badge = "NEW",
                        gradient = listOf(Color(0xFF1F1F1F), Color(0xFF5E0404)),
                        onClick = onOpenNewReleases,
                        modifier = Modifier.weight(1f).height(76.dp),
                    )
                } else {
                    GenreCard(
                        genre = item,
                        artSong = state.genreArt[item],
                        genreArtUrlFor = genreArtUrlFor,
                        onClick = { onOpenGenre(item) },
                        modifier = Modifier.weight(1f),
                    )
                }
            }
            // With one tile, the tile and the spacer each get weight 1. On a 400 dp row the 10 dp
            // gap leaves 390 dp, so the tile takes 195 dp.
            if (rowItems.size == 1) Spacer(Modifier.weight(1f))
        }
    }
}
