/*
 * Holds one liked song's id, decoded from JSON; created_at defaults to null when its key is
 * absent.
 */
package com.torrador.app.social

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LikeOrderRow(
    @SerialName("song_id") val songId: String,
    @SerialName("created_at") val createdAt: String? = null
)
