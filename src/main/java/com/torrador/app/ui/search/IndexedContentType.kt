/*
 * Turns a content-type function that takes an item into one that takes a position in items.
 */
package com.torrador.app.ui.search

private class IndexedContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
