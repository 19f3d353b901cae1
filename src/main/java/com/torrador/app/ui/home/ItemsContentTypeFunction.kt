/*
 * Adapts an item-based content-type lambda to an index lookup over the given list.
 */
package com.torrador.app.ui.home

class ItemsContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
