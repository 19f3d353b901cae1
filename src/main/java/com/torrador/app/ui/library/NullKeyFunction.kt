/*
 * A key function that returns null for any argument it receives.
 */
package com.torrador.app.ui.library

object NullKeyFunction : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? =
        null
}
