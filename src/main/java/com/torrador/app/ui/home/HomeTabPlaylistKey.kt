/*
 * Wraps a per-item key function as a lookup by list index.
 */
package com.torrador.app.ui.home

private fun <T> List<T>.homeTabPlaylistKey(key: (T) -> Any): (Int) -> Any = { index -> key(get(index)) }
