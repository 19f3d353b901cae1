/*
 * Turns a list index into the key computed from that item alone.
 */
package com.torrador.app.ui.library

internal class ItemKeyFunction<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
