/*
 * Turns a per-song content-type function into an index-based one that reads items[index], so an
 * out-of-range index throws.
 */
package com.torrador.app.ui.library

import com.torrador.app.song.SongWithArtist

private class PlaylistSongContentType(
    private val contentType: (SongWithArtist) -> Any?,
    private val items: List<SongWithArtist>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
