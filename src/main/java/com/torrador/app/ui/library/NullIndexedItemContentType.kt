package com.torrador.app.ui.library

/**
 * Content type is always null, but an out-of-range index still throws.
 */
internal class NullIndexedItemContentType<T>(
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Nothing? {
        // The item is read but not used; every item shares the null content type.
        @Suppress("UNUSED_EXPRESSION")
        items[index]
        return null
    }
}
