/*
 * Maps a list index to a content type by applying contentType to that item.
 */
package com.torrador.app.ui.library

class ItemContentTypeOf(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
