/*
 * Adapts a per-album key function into an index lookup over a fixed list.
 */
package com.torrador.app.ui.artist

import com.torrador.app.album.Album

private class MusicKeyAtIndex(
    private val key: (Album) -> Any,
    private val items: List<Album>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
