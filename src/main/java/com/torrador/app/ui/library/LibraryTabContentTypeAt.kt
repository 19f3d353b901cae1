/*
 * Returns contentType(items[index]), giving each list position the content type of its item.
 */
package com.torrador.app.ui.library

internal class LibraryTabContentTypeAt(
    private val contentType: Function1<Any, Any?>,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
