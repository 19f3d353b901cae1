package com.torrador.app.ui.library

/** Maps a list index to the key of the item at that index. */
internal class IndexedKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * An index outside items throws IndexOutOfBoundsException rather than returning a key.
     */
    override fun invoke(index: Int) = key(items[index])
}
