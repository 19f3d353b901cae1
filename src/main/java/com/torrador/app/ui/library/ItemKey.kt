package com.torrador.app.ui.library

/**
 * A key retrieved from the [items] for the current index when invoked.
 */
class ItemKey(
    val key: (Any?) -> Any?,
    val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * index must be within the bounds of items, or the list access throws. key is then applied to
     * that item.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
