/*
 * Turns an album-level content-type function into an index-level one that reads items[index], so
 * an out-of-range index throws.
 */
package com.torrador.app.ui.artist

import com.torrador.app.album.Album

class MusicSectionContentType(
    private val contentType: (Album) -> Any?,
    private val items: List<Album>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
