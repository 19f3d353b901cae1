/*
 * Turns an album key function into an index-based key over items.
 */
package com.torrador.app.ui.artist

import com.torrador.app.album.Album

class MusicSectionItemKey(
    private val key: (Album) -> Any,
    private val items: List<Album>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
