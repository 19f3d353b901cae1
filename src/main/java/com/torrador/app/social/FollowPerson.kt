/*
 * Serializable data holder for a followed artist's profile; fields with defaults may be missing
 * when decoding, and the count falls back to zero.
 */
package com.torrador.app.social

import kotlinx.serialization.Serializable

@Serializable
data class FollowPerson(
    val artistId: String,
    val userId: String,
    val name: String,
    val avatarPath: String? = null,
    val followerCount: Long = 0,
    val followedAt: String? = null,
    val latestReleaseAt: String? = null,
)
