/*
 * Turns a per-item content-type function into a per-index one by reading items at that index.
 */
package com.torrador.app.ui.home

private class ItemContentTypeMapper(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
