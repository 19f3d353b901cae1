/*
 * Adapts a per-album content-type function into an index lookup; an out-of-range index throws.
 */
package com.torrador.app.ui.artist

import com.torrador.app.album.Album

private class MusicContentTypeAtIndex(
    private val contentType: (Album) -> Any?,
    private val items: List<Album>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
