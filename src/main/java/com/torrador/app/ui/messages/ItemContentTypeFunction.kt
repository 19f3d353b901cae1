/*
 * Maps a list index to its item's content type; index must be in range.
 */
package com.torrador.app.ui.messages

class ItemContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType.invoke(items[index])

}
