package com.torrador.app.ui.home

import com.torrador.app.song.SongWithArtist

class TopChartsItemContentTypeA(
    private val items: List<SongWithArtist>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // All items share the default content type.
        items[index]
        // Null is the default type, so every row shares one reuse pool.
        return null
    }
}
