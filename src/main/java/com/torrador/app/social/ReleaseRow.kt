package com.torrador.app.social

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Fila de lanzamiento: el artista, la fecha de creación y, si la hay, la fecha
// de salida programada.
@Serializable
data class ReleaseRow(
    @SerialName("artist_id") val artistId: String,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("release_at") val releaseAt: String? = null,
)
