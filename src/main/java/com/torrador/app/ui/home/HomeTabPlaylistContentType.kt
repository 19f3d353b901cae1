/*
 * Wraps a per-item content-type function as a lookup by list index.
 */
package com.torrador.app.ui.home

private fun <T> List<T>.homeTabPlaylistContentType(contentType: (T) -> Any?): (Int) -> Any? = { index ->
    contentType(get(index))
}
