/*
 * Adapts a per-card content-type function into an index lookup over a fixed list of release cards.
 */
package com.torrador.app.ui.artist

import com.torrador.app.artist.ReleaseCard

private class OverviewContentTypeAtIndex(
    private val contentType: (ReleaseCard) -> Any?,
    private val items: List<ReleaseCard>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
