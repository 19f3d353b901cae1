/*
 * Gives a null content type for every index. It reads items[index] first, so an out-of-range index
 * throws.
 */
package com.torrador.app.ui.album

import com.torrador.app.song.SongWithArtist

class SongContentTypeLambda(
    private val items: List<SongWithArtist>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = items[index].let { null }
}
