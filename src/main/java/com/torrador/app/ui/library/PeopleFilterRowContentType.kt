/*
 * Adapts a per-person content-type function into an index-based one that reads items[index], so an
 * out-of-range index throws.
 */
package com.torrador.app.ui.library

private class PeopleFilterRowContentType(
    private val contentType: (PlaylistPerson) -> Any?,
    private val items: List<PlaylistPerson>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
