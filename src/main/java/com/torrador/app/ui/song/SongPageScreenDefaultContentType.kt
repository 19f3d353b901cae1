/*
 * Content-type function that gives null for every song, ignoring its input.
 */
package com.torrador.app.ui.song

import com.torrador.app.song.SongWithArtist

object SongPageScreenDefaultContentType : (SongWithArtist) -> Nothing? {
    override fun invoke(item: SongWithArtist): Nothing? = null
}
