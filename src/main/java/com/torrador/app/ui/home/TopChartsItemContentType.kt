/*
 * Gives every index a null content type; reading items[index] first still makes an out-of-range
 * index throw.
 */
package com.torrador.app.ui.home

import com.torrador.app.song.SongWithArtist

private class TopChartsItemContentType(
    val items: List<SongWithArtist>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
