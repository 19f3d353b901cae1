package com.torrador.app.ui.library

/**
 * A content type retrieved from the [items] for the current index when invoked.
 */
class ItemContentType(
    val contentType: (Any?) -> Any?,
    val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * index must be within the bounds of items, or the list access throws. contentType is then
     * applied to that item.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
