/*
 * Turns a list index into the key computed for that item.
 */
package com.torrador.app.ui.song

internal class ItemKeyLambda<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
