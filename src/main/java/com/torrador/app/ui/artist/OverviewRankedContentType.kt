package com.torrador.app.ui.artist

import com.torrador.app.artist.TopArtist

/**
 * Unlike the other content-type classes, this takes no content-type lambda from the caller.
 */
class OverviewRankedContentType(
    private val items: List<TopArtist>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The element is read so an out-of-range index still throws; the content type is always null.
        items[index]
        return null
    }
}
