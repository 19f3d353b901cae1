/*
 * Turns a song content-type function into an index-based one that reads items[index], so a bad
 * index throws.
 */
package com.torrador.app.ui.artist

import com.torrador.app.song.SongWithArtist

class OverviewFavouritesContentType(
    private val contentType: (SongWithArtist) -> Any?,
    private val items: List<SongWithArtist>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
