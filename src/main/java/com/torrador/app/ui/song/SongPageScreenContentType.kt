/*
 * Turns a per-song content-type function into an index lookup, applying it to the song at that
 * position.
 */
package com.torrador.app.ui.song

import com.torrador.app.song.SongWithArtist

class SongPageScreenContentType(
    private val contentType: (SongWithArtist) -> Any?,
    private val items: List<SongWithArtist>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
