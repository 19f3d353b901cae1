/*
 * Turns a song key function into an index-based key that reads items[index], so a bad index
 * throws.
 */
package com.torrador.app.ui.artist

import com.torrador.app.song.SongWithArtist

class OverviewFavouritesItemKey(
    private val key: (SongWithArtist) -> Any,
    private val items: List<SongWithArtist>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
