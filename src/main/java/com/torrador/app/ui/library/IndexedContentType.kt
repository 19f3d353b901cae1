package com.torrador.app.ui.library

/** Maps a list index to the content type of the item at that index. */
internal class IndexedContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    /**
     * An index outside items throws; a null result is shared by all such items.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
