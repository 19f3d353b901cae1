package com.torrador.app.ui.library

import com.torrador.app.album.Album

/**
 * Maps a list position to the key of the album row at that index.
 */
class ItemKeyLookup(private val key: (List<Album>) -> Any, private val items: List<List<Album>>) :
    (Int) -> Any {
    override fun invoke(p1: Int): Any =
        key(items[p1])
}
