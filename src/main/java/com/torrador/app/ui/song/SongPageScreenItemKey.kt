/*
 * Maps an index to the key that the given function computes for that song.
 */
package com.torrador.app.ui.song

import com.torrador.app.song.SongWithArtist

class SongPageScreenItemKey(
    private val key: (SongWithArtist) -> (Any),
    private val items: List<SongWithArtist>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
