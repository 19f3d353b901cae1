/*
 * A titled group of songs, each paired with its artist.
 */
package com.torrador.app.browse

import com.torrador.app.song.SongWithArtist

data class RecommendationShelf(
    val title: String,
    val songs: List<SongWithArtist>
)
