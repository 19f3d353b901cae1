package com.torrador.app.ui.artist

import com.torrador.app.artist.ReleaseCard

/** Maps a row index to the content type of the release at that position. */
class OverviewItemContentType(
    private val contentType: (ReleaseCard) -> Any,
    private val items: List<ReleaseCard>,
) : (Int) -> Any {
    /**
     * Throws if index is outside items; types must come from this list.
     */
    override fun invoke(index: Int): Any = contentType(items[index])
}
