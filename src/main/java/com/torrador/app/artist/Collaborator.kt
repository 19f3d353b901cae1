package com.torrador.app.artist

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A collaborating artist, with an optional linked user, avatar and follower count.
 */
@Serializable
data class Collaborator(
    val id: String,
    @SerialName("user_id")
    val userId: String? = null,
    @SerialName("artist_name")
    val artistName: String,
    @SerialName("avatar_path")
    val avatarPath: String? = null,
    @SerialName("follower_count")
    val followerCount: Long = 0,
    /** Number of shared tracks; drives the "N tracks together" line. */
    @SerialName("track_count")
    val trackCount: Long = 0,
) {
    /** "3 tracks together" / "1 track together". */
    val trackLabel: String get() = if (trackCount == 1L) "1 track together" else "$trackCount tracks together"
}
