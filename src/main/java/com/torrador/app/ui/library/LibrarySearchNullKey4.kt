/*
 * Ignores its argument entirely and always returns null, whatever is passed.
 */
package com.torrador.app.ui.library

internal object LibrarySearchNullKey4 : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}
