package com.torrador.app.ui.library

/**
 * A content type that is null, used for determining a default only.
 */
object NullContentType : (Any?) -> Nothing? {
    /**
     * Ignores its argument and returns null for every item, so all items share one content type.
     */
    override fun invoke(ignored: Any?): Nothing? = null
}
