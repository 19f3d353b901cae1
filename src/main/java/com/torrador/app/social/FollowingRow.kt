/*
 * Holds one followed artist's id, decoded from JSON; created_at stays null when its key is absent.
 */
package com.torrador.app.social

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FollowingRow(
    @SerialName("artist_id") val artistId: String,
    @SerialName("created_at") val createdAt: String? = null
)
