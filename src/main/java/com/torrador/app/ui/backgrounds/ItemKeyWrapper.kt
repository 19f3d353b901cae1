package com.torrador.app.ui.backgrounds

/**
 * Resolves the key of the item at a grid index.
 */
class ItemKeyWrapper(
    private val key: Any.() -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * Keys are non-null; i must be a valid index into items.
     */
    override fun invoke(i: Int): Any = key(items[i])
}
