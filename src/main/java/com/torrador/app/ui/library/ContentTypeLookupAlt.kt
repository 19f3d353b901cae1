/*
 * Maps a list index to contentType of the album that items holds there.
 */
package com.torrador.app.ui.library

import com.torrador.app.album.Album

class ContentTypeLookupAlt(private val contentType: (Album) -> Any?, private val items: List<Album>) :
    (Int) -> Any? {
    override fun invoke(p1: Int): Any? =
        contentType(items[p1])
}
