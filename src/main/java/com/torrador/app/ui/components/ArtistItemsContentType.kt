/*
 * Maps a lazy-list index to the content type contentType gives its item.
 */
package com.torrador.app.ui.components

private class ArtistItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
