/*
 * Looks up the item at an index and returns contentType for it.
 */
package com.torrador.app.ui.library

internal class ContentTypeLookupB(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
