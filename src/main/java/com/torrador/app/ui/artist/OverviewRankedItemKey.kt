/*
 * Builds an index-based key by passing both the index and the artist at that index to key.
 */
package com.torrador.app.ui.artist

import com.torrador.app.artist.TopArtist

class OverviewRankedItemKey(
    private val key: (Int, TopArtist) -> Any,
    private val items: List<TopArtist>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
