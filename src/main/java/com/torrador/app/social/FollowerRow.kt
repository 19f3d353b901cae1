/*
 * Holds one follower's user id, decoded with kotlinx.serialization; a missing created_at key
 * decodes as null.
 */
package com.torrador.app.social

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FollowerRow(
    @SerialName("follower_user_id") val followerUserId: String,
    @SerialName("created_at") val createdAt: String? = null
)
