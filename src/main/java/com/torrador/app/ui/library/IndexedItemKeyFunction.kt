/*
 * Turns a list index into a key by passing both the index and that item to key.
 */
package com.torrador.app.ui.library

internal class IndexedItemKeyFunction<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
