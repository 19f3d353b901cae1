package com.torrador.app.song

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A lightweight artist record.
 */
@Serializable
data class ArtistSummary(
    val id: String,
    @SerialName("user_id") val userId: String? = null,
    @SerialName("artist_name") val artistName: String,
    @SerialName("avatar_path") val avatarPath: String? = null,
    @SerialName("banner_path") val bannerPath: String? = null,
    val biography: String? = null,
    @SerialName("follower_count") val followerCount: Long = 0,
    /** Optional "About" photo and description. */
    @SerialName("about_photo_path") val aboutPhotoPath: String? = null,
    @SerialName("about_text") val aboutText: String? = null,
    /** Location shown on the artist's About section, subject to [showLocation]. */
    val location: String? = null,
    // Profile-wide display toggles; all are shown by default.
    @SerialName("show_collaborators") val showCollaborators: Boolean = true,
    @SerialName("show_social_links") val showSocialLinks: Boolean = true,
    @SerialName("show_location") val showLocation: Boolean = true,
    @SerialName("profiles") val account: AccountKind? = null
) {
    /**
     * True only when the linked account, decoded from the "profiles" key, has an account type of
     * exactly "listener". The comparison is case-sensitive, so "Listener" gives false. A missing
     * account also gives false, so a record without profile data is never treated as a listener.
     */
    val isListener: Boolean get() = account?.accountType == "listener"

    /** Whether the linked account is verified. */
    val isVerified: Boolean get() = account?.isVerified == true

    /** The portrait shown in compact avatars and rows — About photo if set. */
    val portraitPath: String? get() = aboutPhotoPath ?: avatarPath

    /** The location, or null when hidden, blank or unset. */
    val visibleLocation: String?
        get() = location?.takeIf { it.isNotBlank() && showLocation }

    /** Whether the artist published any About content. */
    val hasAbout: Boolean
        get() = !aboutText.isNullOrBlank() || !location.isNullOrBlank() || aboutPhotoPath != null
}
