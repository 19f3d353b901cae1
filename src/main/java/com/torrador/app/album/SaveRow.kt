package com.torrador.app.album

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Una fila con el guardado de un álbum por un usuario. */
@Serializable
private data class SaveRow(
    @SerialName("user_id") val userId: String = "",
    @SerialName("album_id") val albumId: String = "",
)
