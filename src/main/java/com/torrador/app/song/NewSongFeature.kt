package com.torrador.app.song

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Canción nueva de un artista, con su posición. */
@Serializable
data class NewSongFeature(
    @SerialName("song_id")   val songId:   String,
    @SerialName("artist_id") val artistId: String,
    val position: Int,
)
