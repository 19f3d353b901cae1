package com.torrador.app.ui.upload

// Default content type: no draft item has one.
object DraftItemsNullKey : Function1<Any?, Nothing?> {
    /**
     * Returns null for any item, never inspecting the argument.
     */
    override fun invoke(item: Any?) = null
}
