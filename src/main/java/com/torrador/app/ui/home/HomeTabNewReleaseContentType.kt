/*
 * Resolves an index to its item's content type using the given per-item function.
 */
package com.torrador.app.ui.home

class HomeTabNewReleaseContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
