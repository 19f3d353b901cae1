package com.torrador.app.ui.upload

// Default content type: no release item has one.
object ReleaseItemsNullKey : Function1<Any?, Nothing?> {
    /**
     * Ignores its argument and always returns null, whatever the item is.
     */
    override fun invoke(item: Any?) = null
}
