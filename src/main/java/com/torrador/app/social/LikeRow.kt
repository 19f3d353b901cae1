package com.torrador.app.social

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One liked song of one user. */
@Serializable
internal data class LikeRow(
    @SerialName("user_id") val userId: String? = null,
    @SerialName("song_id") val songId: String,
)
