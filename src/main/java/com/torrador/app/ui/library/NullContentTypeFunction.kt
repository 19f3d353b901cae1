/*
 * A content-type function that returns null for any argument.
 */
package com.torrador.app.ui.library

object NullContentTypeFunction : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? =
        null
}
