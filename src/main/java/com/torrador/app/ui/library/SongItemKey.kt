package com.torrador.app.ui.library

import com.torrador.app.song.SongWithArtist

internal class SongItemKey(
    private val items: List<SongWithArtist>,
) : (Int) -> Any? {
    // Looks up the item at the index, but song rows carry no content type.
    override fun invoke(index: Int): Any? {
        // Still throws IndexOutOfBoundsException for an index outside items before it returns
        // null.
        items[index]
        return null
    }
}
