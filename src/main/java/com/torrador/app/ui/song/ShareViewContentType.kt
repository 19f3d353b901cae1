/*
 * Turns an item-based contentType function into an index-based one by looking each index up in
 * items.
 */
package com.torrador.app.ui.song

private class ShareViewContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
