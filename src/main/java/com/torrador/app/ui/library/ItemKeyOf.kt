/*
 * Maps a list index to a key by applying key to that item.
 */
package com.torrador.app.ui.library

class ItemKeyOf(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any = key(items[index])
}
