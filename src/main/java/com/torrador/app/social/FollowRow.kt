/*
 * Maps snake_case keys of a follow record onto Kotlin properties; every field has a default, so
 * missing keys decode as empty strings or null.
 */
package com.torrador.app.social

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class FollowRow(
    @SerialName("follower_user_id") val followerUserId: String = "",
    @SerialName("artist_id") val artistId: String = "",
    @SerialName("created_at") val createdAt: String? = null,
)
