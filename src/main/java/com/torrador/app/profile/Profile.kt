package com.torrador.app.profile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A user profile. Field names use Kotlin camelCase;
 * @SerialName bridges them to the snake_case keys in the serialized form.
 */
@Serializable
data class Profile(
    val id: String,
    val username: String,
    @SerialName("avatar_path")           val avatarPath: String? = null,
    val bio: String? = null,
    @SerialName("banner_path")           val bannerPath: String? = null,
    @SerialName("spotlight_song_id")     val spotlightSongId: String? = null,
    @SerialName("spotlight_album_id")    val spotlightAlbumId: String? = null,
    @SerialName("has_custom_username")   val hasCustomUsername: Boolean = true,
    @SerialName("social_links")          val socialLinks: SocialLinks? = null,
    @SerialName("is_verified")           val isVerified: Boolean = false,
    @SerialName("is_staff")              val isStaff: Boolean = false,
    @SerialName("account_type")          val accountType: String = "artist",
    @SerialName("shows_listening")       val showsListening: Boolean = true,
    @SerialName("shows_recent_plays")    val showsRecentPlays: Boolean = false,
    @SerialName("favourite_genres")      val favouriteGenres: List<String> = emptyList(),
    @SerialName("taste_picked_at")       val tastePickedAt: String? = null,
    @SerialName("feed_cleared_at")       val feedClearedAt: String? = null,
    @SerialName("feed_seen_at")          val feedSeenAt: String? = null,
    @SerialName("artist_role")           val artistRole: String = "independent",
    @SerialName("background_id")         val backgroundId: String? = null,
    // Nested background object, read from the "backgrounds" key; null when absent.
    @SerialName("backgrounds")           val background: ProfileBackground? = null,
    @SerialName("created_at")            val createdAt: String? = null,
    /** Founder slot number, or null when the profile has none. */
    @SerialName("founding_number")       val foundingNumber: Int? = null,
)
