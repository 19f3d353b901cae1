/*
 * Returns null for every item, giving all items one shared content type.
 */
package com.torrador.app.ui.artist

object OverviewFavouritesDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
