package com.torrador.app.ui.artist

import com.torrador.app.artist.ReleaseCard

/** Maps a row index to the key of the release at that position. */
class OverviewItemKey(
    private val key: (ReleaseCard) -> Any,
    private val items: List<ReleaseCard>,
) : (Int) -> Any {
    /**
     * Throws if index is outside items; keys must come from this list.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
