package com.torrador.app.album

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Una fila con el conteo de guardados de un álbum.
 */
@Serializable
private data class SaveCountRow(
    @SerialName("album_id") val albumId: String = "",
    val saves: Long = 0,
)
