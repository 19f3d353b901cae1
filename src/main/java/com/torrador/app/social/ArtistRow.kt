/*
 * Decodes an artist record with snake_case keys into camelCase fields.
 */
package com.torrador.app.social

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing avatar_path decodes as null, and a missing follower_count decodes as zero.
 */
@Serializable
internal data class ArtistRow(
    val id: String,
    @SerialName("user_id") val userId: String,
    @SerialName("artist_name") val artistName: String,
    @SerialName("avatar_path") val avatarPath: String? = null,
    @SerialName("follower_count") val followerCount: Long = 0,
)
