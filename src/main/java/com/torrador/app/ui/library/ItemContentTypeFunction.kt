/*
 * Turns a list index into the content type computed from that item.
 */
package com.torrador.app.ui.library

internal class ItemContentTypeFunction<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
