/*
 * Holds one playlist record mapped to snake_case JSON keys, and picks which cover to display,
 * preferring the manual path over the automatic one.
 */
package com.torrador.app.playlist

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent from the JSON, but id, userId and title must be present or
 * decoding throws.
 */
@Serializable
data class Playlist(
    val id: String,
    @SerialName("user_id")    val userId: String,
    val title: String,
    @SerialName("is_private") val isPrivate: Boolean = false,
    @SerialName("cover_path") val coverPath: String? = null,
    val description: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("is_featured") val isFeatured: Boolean = false,
    @SerialName("is_official") val isOfficial: Boolean = false,
    @SerialName("auto_cover_path") val autoCoverPath: String? = null
) {
    /** Returns the manual cover if set, otherwise the auto cover, or null */
    val displayCoverPath: String? get() = coverPath ?: autoCoverPath
}
