package com.torrador.app.ui.album

import com.torrador.app.song.SongWithArtist

/**
 * Row key for the album's track list: looks up the item at [i] and hands the index and the item
 * to the caller's key lambda.
 */
class AlbumItemsKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<SongWithArtist>,
) : (Int) -> Any {
    /**
     * An index outside items throws before the key lambda runs.
     */
    override fun invoke(i: Int): Any = key(i, items[i])
}
