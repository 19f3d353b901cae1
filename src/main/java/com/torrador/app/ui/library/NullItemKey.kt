/*
 * Key function that ignores its argument and always returns null.
 */
package com.torrador.app.ui.library

internal object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
