/*
 * Maps any item to null, so every item shares one content type.
 */
package com.torrador.app.ui.artist

object AlbumGridDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
