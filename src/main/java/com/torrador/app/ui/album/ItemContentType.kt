package com.torrador.app.ui.album

import com.torrador.app.song.Song

/** Every track gets the null content type. */
class ItemContentType(
    private val items: List<Song>,
) : (Int) -> Any? {
    /**
     * items[index] is still read, so an out-of-range index throws before null is returned.
     */
    override operator fun invoke(index: Int) = items[index].let { null }
}
