package com.torrador.app.ui.changelog

/** Default per-item lambda of `items`: returns null for every item. */
object DefaultItemKey : (Any?) -> Any? {
    /**
     * Ignores its argument, so every item gets the same null result.
     */
    override fun invoke(item: Any?): Any? = null
}
