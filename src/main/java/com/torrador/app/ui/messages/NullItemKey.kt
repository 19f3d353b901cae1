package com.torrador.app.ui.messages

// Default key/content-type lambda: yields null for every item.
object NullItemKey : (Any?) -> Nothing? {
    /**
     * Holds no state, so one shared instance serves every list.
     */
    override fun invoke(item: Any?) = null
}
