package com.torrador.app.ui.album

import com.torrador.app.song.SongWithArtist

/** Content type for the album's track list; every row reports `null`. */
class AlbumItemsContentType(
    private val items: List<SongWithArtist>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        items[i]
        // One shared type lets Compose reuse any row's composition for any other.
        return null
    }
}
