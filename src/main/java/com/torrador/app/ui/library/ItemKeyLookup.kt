/*
 * Turns an index into its item's key via the key function.
 */
package com.torrador.app.ui.library

internal class ItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
