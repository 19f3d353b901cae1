package com.torrador.app.ui.upload

// Default content type: no collaboration item has one.
object CollaborationItemsNullKey : Function1<Any?, Nothing?> {
    /**
     * Always null, so the item passed in is never read.
     */
    override fun invoke(item: Any?) = null
}
