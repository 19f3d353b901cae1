package com.torrador.app.profile

/**
 * A platform we know how to display and how to link to.
 *
 * The stored value is the bare handle only — never a URL, never a leading "@".
 */
enum class SocialPlatform(
    val key: String,
    val label: String,
    private val host: String,
    /** Whether handles are displayed with a leading "@". */
    val usesAt: Boolean = true,
) {
    INSTAGRAM("instagram", "Instagram", "instagram.com"),
    X("", "X (Twitter)", ""),
    YOUTUBE("youtube", "YouTube", "youtube.com", usesAt = false),
    TIKTOK("tiktok", "", "tiktok.com");

    /** The profile URL for [handle]; YouTube and TikTok put an "@" in the path. */
    fun urlFor(handle: String): String {
        val h = handle.removePrefix("@")
        return when (this) {
            YOUTUBE -> "https://$host/@$h"
            TIKTOK -> "https://$host/@$h"
            else -> "https://$host/$h"
        }
    }

    fun displayFor(handle: String): String =
        if (usesAt) "@${handle.removePrefix("@")}" else handle

    companion object {
        /**
         * Reduces whatever the user pasted to a bare handle, e.g. "coolband",
         * "@coolband", "instagram.com/coolband" or
         * "https://www.instagram.com/coolband?hl=en".
         *
         * Returns null for something we cannot reduce to a handle.
         */
        fun normalise(input: String): String? {
            val raw = input.trim()
            if (raw.isEmpty()) return null

            val handle = when {
                // A URL: the handle is the last path segment, minus any query.
                raw.contains("://") || raw.contains("") || raw.contains("") ->
                    raw.substringAfter("://")
                        .substringAfter('/')
                        .substringBefore('?')
                        .substringBefore('#')
                        .trim(*charArrayOf())
                        .substringAfterLast('/')
                else -> raw
            }.removePrefix("@").trim().trim(*charArrayOf())

            // Reject empty results and anything too long to be a handle.
            if (handle.isEmpty() || handle.length > 60) return null
            return handle
        }
    }
}
