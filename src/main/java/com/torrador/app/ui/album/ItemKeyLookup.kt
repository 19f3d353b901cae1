/*
 * Turns a per-item key function into an index-based lookup over items.
 */
package com.torrador.app.ui.album

class ItemKeyLookup<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
