/*
 * Turns a key function over index and song into a lookup by index alone, reading the song from
 * items.
 */
package com.torrador.app.ui.album

import com.torrador.app.song.SongWithArtist

class SongKeyLambda(
    private val key: (Int, SongWithArtist) -> Any,
    private val items: List<SongWithArtist>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
