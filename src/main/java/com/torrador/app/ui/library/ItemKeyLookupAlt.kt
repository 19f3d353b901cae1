/*
 * Maps a list index to the key of the album that items holds there.
 */
package com.torrador.app.ui.library

import com.torrador.app.album.Album

class ItemKeyLookupAlt(private val key: (Album) -> Any, private val items: List<Album>) :
    (Int) -> Any {
    override fun invoke(p1: Int): Any =
        key(items[p1])
}
