/*
 * Adapts a per-item content-type function to an index-based lookup into items.
 */
package com.torrador.app.ui.album

class ItemContentTypeLookup<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
