/*
 * Turns a per-song key function into one that takes a list index and reads items[index].
 */
package com.torrador.app.ui.library

import com.torrador.app.song.SongWithArtist

private class PlaylistSongKey(
    private val key: (SongWithArtist) -> Any,
    private val items: List<SongWithArtist>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
