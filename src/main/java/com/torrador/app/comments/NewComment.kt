package com.torrador.app.comments

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Payload para crear un comentario o respuesta. */
@Serializable
data class NewComment(
    @SerialName("song_id")     val songId: String,
    @SerialName("user_id")     val userId: String,
    val body: String,
    @SerialName("position_ms") val positionMs: Int? = null,
    @SerialName("parent_id")   val parentId: String? = null,
)
