/*
 * Maps a list position to the content type of the item there.
 */
package com.torrador.app.ui.library

class ItemContentType2(private val contentType: (Any?) -> Any?,
    private val items: List<*>,) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items.get(index))
}
