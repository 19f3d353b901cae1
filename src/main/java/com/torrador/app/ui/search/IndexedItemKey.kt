/*
 * Turns a key function that takes an item into one that takes a position in items; an index out of
 * range throws.
 */
package com.torrador.app.ui.search

private class IndexedItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key.invoke(items[index])
}
