package com.torrador.app.song

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Serialized row holding a song id. */
@Serializable
internal data class FeatureSongId(
    @SerialName("song_id") val songId: String,
)
