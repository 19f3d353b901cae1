/*
 * An index-based key function that passes both the index and the song at that index to key, so
 * keys can depend on position.
 */
package com.torrador.app.ui.library

import com.torrador.app.song.SongWithArtist

private class PlaylistSongIndexedKey(
    private val key: (Int, SongWithArtist) -> Any,
    private val items: List<SongWithArtist>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
