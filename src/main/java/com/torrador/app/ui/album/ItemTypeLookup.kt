package com.torrador.app.ui.album

import com.torrador.app.song.Song

/**
 * An out-of-range index still throws on items before null is returned.
 */
class ItemTypeLookup(private val items: List<Song>) : (Int) -> Any? {
    // Every item shares the same (null) content type.
    override fun invoke(index: Int): Any? = items[index].let { null }
}
