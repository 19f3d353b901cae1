package com.torrador.app.ui.song

// Maps a list index to the content type of the item at that index.
internal class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * The index must fall within items; null is a valid content type.
     */
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
