package com.torrador.app.ui.home

// Items without an explicit content type share the null type.
object ItemsDefaultContentType : (Any?) -> Nothing? {
    /**
     * Returning null for every item puts them all in one reuse group.
     */
    override fun invoke(item: Any?) = null
}
