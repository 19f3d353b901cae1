package com.torrador.app.ui.home

// Default content type for new releases: none for every item.
object HomeTabNewReleaseKeyNull : (Any?) -> Nothing? {
    /**
     * Ignores its argument and always returns null, so no item has a content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
