package com.torrador.app.ui.backgrounds

/**
 * Resolves the content type of the item at a grid index.
 */
class ItemContentTypeWrapper(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * A null content type from contentType is returned unchanged; i must index items.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
