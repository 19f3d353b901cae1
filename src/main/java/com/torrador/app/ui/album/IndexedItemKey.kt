/*
 * Turns a key function that takes an index and a song into an index-only key by looking up the
 * song in items.
 */
package com.torrador.app.ui.album

import com.torrador.app.song.Song

class IndexedItemKey(
    private val key: (Int, Song) -> Any,
    private val items: List<Song>,
) : (Int) -> Any {
    override operator fun invoke(index: Int) = key(index, items[index])
}
