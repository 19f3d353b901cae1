/*
 * Maps a list index to a key by applying the key function to that item.
 */
package com.torrador.app.ui.messages

class ItemKeyFunction(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int) = key.invoke(items[index])

}
