package com.torrador.app.song

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Fila de una canción escuchada. */
@Serializable
data class PlayedRow(
    @SerialName("song_id")     val songId:     String,
    @SerialName("listened_at") val listenedAt: String? = null,
)
