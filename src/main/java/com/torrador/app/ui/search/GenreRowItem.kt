/*
 * Renders one row of a lazy genre list as a composable that takes the item scope and a row index.
 * Each row is a list of strings from items. Each string becomes either the new-releases door tile
 * or a genre card, whose art is looked up by name in state.genreArt. Every entry has weight 1, so
 * the entries share the row width equally after the 10dp gaps.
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

// One row of the genre grid; the "__new_releases__" marker is drawn as the new-releases door tile.
private class GenreRowItem(
    private val items: List<List<String>>,
    private val onOpenNewReleases: () -> Unit,
    private val state: BrowseUiState,
    private val genreArtUrlFor: (String) -> String,
    private val onOpenGenre: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        // An index outside items throws IndexOutOfBoundsException, so the caller's item count must
        // match items.size.
        val row =
            items[i]
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = browseMargin, vertical = 5.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Two entries get half the width each, and three get a third each; an empty row draws
            // only its padding.
            for (item in row) {
                // The marker is compared as an exact string, so a genre with this exact name would
                // show as the door tile instead of a card.
                if (item ==
                    "__new_releases__"
                ) {
                    // Only the door has a fixed 76dp height; this code sets no height on genre
                    // cards.
                    DoorTile(
                        title = "New releases",
                        subtitle = "Out now",
                        badge = "NEW",
                        colors =
                            listOf(
                                Color(
                                    0xFF1F1F1F,
                                ),
                                Color(
                                    0xFF5E0404,
                                ),
                            ),
                        onClick = onOpenNewReleases,
                        modifier =
                            Modifier
                                .weight(1f)
                                .height(76.dp),
                    )
                } else {
                    // When genreArt has no entry for this name, art is null. The lambda captures
                    // item, so each card opens its own genre.
                    GenreCard(
                        name = item,
                        art = (state.genreArt[item]),
                        artUrl = genreArtUrlFor,
                        onClick = { onOpenGenre(item) },
                        modifier = Modifier.weight(1f),
                    )
                }
            }
            // A lone card still takes only half of the row.
            if (row.size == 1) {
                // The spacer's weight of 1 matches the card's, so the two split the width in half.
                Spacer(Modifier.weight(1f))
            }
        }
    }
}
