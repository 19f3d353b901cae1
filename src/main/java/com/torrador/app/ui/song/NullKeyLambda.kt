/*
 * Ignores its argument and returns null for any item given.
 */
package com.torrador.app.ui.song

internal object NullKeyLambda : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
