package com.torrador.app.profile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The artist's social handles. Each value is a bare handle (no URL, no leading
 * "@"); the platform decides how to display and where to link it. Platforms
 * that are not a [SocialPlatform] go into [custom].
 */
@Serializable
data class SocialLinks(
    val instagram: String? = null,
    @SerialName("") val x: String? = null,
    val youtube: String? = null,
    val tiktok: String? = null,
    /** Links to platforms that are not a [SocialPlatform], in display order. */
    val custom: List<CustomLink> = emptyList(),
) {
    fun handleFor(platform: SocialPlatform): String? = when (platform) {
        SocialPlatform.INSTAGRAM -> instagram
        SocialPlatform.X -> x
        SocialPlatform.YOUTUBE -> youtube
        SocialPlatform.TIKTOK -> tiktok
    }

    /** Null (or a blank) handle removes the platform. */
    fun withHandle(platform: SocialPlatform, handle: String?): SocialLinks {
        val cleaned = handle?.let { SocialPlatform.normalise(it) }
        return when (platform) {
            SocialPlatform.INSTAGRAM -> copy(instagram = cleaned)
            SocialPlatform.X -> copy(x = cleaned)
            SocialPlatform.YOUTUBE -> copy(youtube = cleaned)
            SocialPlatform.TIKTOK -> copy(tiktok = cleaned)
        }
    }

    val isEmpty: Boolean
        get() = instagram == null && x == null && youtube == null && tiktok == null
            && custom.isEmpty()

    /** Platforms in display order, for the public profile. */
    val filled: List<Pair<SocialPlatform, String>>
        get() = SocialPlatform.entries.mapNotNull { p -> handleFor(p)?.let { p to it } }

    companion object {
        /** Upper bound on the number of [custom] links. */
        const val MAX_CUSTOM_LINKS = 4

        /**
         * Normalises what an artist typed into a URL we can store and open.
         *
         * Accepts "fb.me/coolband", "coolband.com/music" or a full address. The
         * only gate is that the input contains a dot somewhere; "https://" is
         * added when no scheme is given.
         */
        fun normaliseUrl(input: String): String? {
            val trimmed = input.trim().trim(*charArrayOf())
            if (trimmed.isEmpty() || '.' !in trimmed) return null
            return if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) trimmed
            else "https://$trimmed"
        }
    }
}
