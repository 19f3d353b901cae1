/*
 * Builds a lazy-list item key from the index and the song at that index.
 */
package com.torrador.app.ui.home

import com.torrador.app.song.SongWithArtist

class TopChartsItemKeyA(
    private val key: (Int, SongWithArtist) -> Any,
    private val items: List<SongWithArtist>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
