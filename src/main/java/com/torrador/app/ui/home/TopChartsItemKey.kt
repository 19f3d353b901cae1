/*
 * Turns an index-and-song key function into an index-only one by looking the song up in items.
 */
package com.torrador.app.ui.home

import com.torrador.app.song.SongWithArtist

private class TopChartsItemKey(
    val key: (Int, SongWithArtist) -> Any,
    val items: List<SongWithArtist>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(index, items[index])
}
