/*
 * Maps a list position to the key computed for the item there.
 */
package com.torrador.app.ui.library

class ItemKey1(private val key: (Any?) -> Any?,
    private val items: List<*>,) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items.get(index))
}
