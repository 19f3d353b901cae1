/*
 * A song content-type function that ignores its argument and always returns null.
 */
package com.torrador.app.ui.library

private object PlaylistSongNoContentType : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
