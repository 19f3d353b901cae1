/*
 * Maps a lazy-list index to its item's content type via contentType.
 */
package com.torrador.app.ui.artist

class AboutSectionItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
