package com.torrador.app.artist

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails without id, user_id or artist_name; other absent keys take their defaults.
 * hasAbout ignores the avatar, so an avatar-only profile still yields a portraitPath while
 * reporting no About content.
 */
@Serializable
data class ArtistProfile(
    val id: String,
    @SerialName("user_id") val userId: String,
    @SerialName("artist_name") val artistName: String,
    val biography: String? = null,
    @SerialName("avatar_path") val avatarPath: String? = null,
    @SerialName("banner_path") val bannerPath: String? = null,
    @SerialName("about_photo_path") val aboutPhotoPath: String? = null,
    @SerialName("about_text") val aboutText: String? = null,
    val location: String? = null,
    // Privacy toggles, default true when absent
    @SerialName("show_collaborators") val showCollaborators: Boolean = true,
    @SerialName("show_social_links") val showSocialLinks: Boolean = true,
    @SerialName("show_location") val showLocation: Boolean = true,
    @SerialName("created_at") val createdAt: String? = null
) {
    /** Prefers the dedicated about photo, falls back to the avatar */
    val portraitPath: String? get() = aboutPhotoPath ?: avatarPath

    /** Whether any About content has been filled in */
    val hasAbout: Boolean
        get() = !aboutText.isNullOrBlank() || !location.isNullOrBlank() || aboutPhotoPath != null
}
