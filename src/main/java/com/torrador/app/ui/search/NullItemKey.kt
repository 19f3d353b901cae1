package com.torrador.app.ui.search

/**
 * A key function that ignores its argument and always returns null.
 */
private object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
