package com.torrador.app.ui.home

// Default content type for starter items: none for every item.
object HomeTabStarterKeyNull : (Any?) -> Nothing? {
    /**
     * Ignores its argument and always returns null, so no item has a content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
