package com.torrador.app.listen

/**
 * The streaming services an "Also on" link can point to, and the reading of pasted text into
 * one such link.
 */
object ListenPlatforms {

    /** A plain round badge on the 24x24 logo grid; every service uses it. */
    private const val BADGE = "M12,2 A10,10 0 1,1 11.99,2 Z"

    /** The supported services, in display order. */
    val ALL: List<ListenPlatform> = listOf(
        ListenPlatform("spotify", "Spotify", 0xFF1DB954, BADGE, host("open\\.spotify\\.com|spotify\\.link")),
        ListenPlatform("apple_music", "Apple Music", 0xFFFA243C, BADGE, host("music\\.apple\\.com")),
        ListenPlatform("youtube_music", "YouTube Music", 0xFFFF0000, BADGE, host("music\\.youtube\\.com|youtube\\.com|youtu\\.be")),
        ListenPlatform("soundcloud", "SoundCloud", 0xFFFF5500, BADGE, host("soundcloud\\.com")),
        ListenPlatform("bandcamp", "Bandcamp", 0xFF1DA0C3, BADGE, host("bandcamp\\.com")),
        ListenPlatform("deezer", "Deezer", 0xFFA238FF, BADGE, host("deezer\\.com|deezer\\.page\\.link")),
        ListenPlatform("tidal", "TIDAL", 0xFF000000, BADGE, host("tidal\\.com")),
        ListenPlatform("amazon_music", "Amazon Music", 0xFF25D1DA, BADGE, host("music\\.amazon\\.(com|[a-z]{2})(\\.[a-z]{2})?")),
    )

    /** What a piece of text reads as. */
    sealed interface Read {
        /** A link to the service with [key]. */
        data class Link(val key: String, val url: String) : Read

        /** Not a usable link, with the reason to show. */
        data class Problem(val message: String) : Read
    }

    fun byKey(key: String): ListenPlatform? = ALL.firstOrNull { it.key == key }

    /**
     * Reads [text] as a link to one of [ALL]: the first word naming a supported service wins,
     * with https:// added when it has no scheme. Null for blank text.
     */
    fun read(text: String): Read? {
        val words = text.trim().split(WHITESPACE).filter { it.isNotEmpty() }
        if (words.isEmpty()) return null
        for (word in words) {
            val url = if (word.contains("://")) word else "https://$word"
            val platform = ALL.firstOrNull { it.pattern.containsMatchIn(url) } ?: continue
            return Read.Link(platform.key, url)
        }
        return if (words.any { it.contains('.') }) {
            Read.Problem("That site isn't supported. Links from ${ALL.joinToString { it.title }} work.")
        } else {
            Read.Problem("That doesn't look like a link. Paste the whole address.")
        }
    }

    /**
     * Stored links cut down to the supported services, in [ALL]'s order: unknown keys and
     * values that aren't a link to their service are dropped. Null when nothing is left.
     */
    fun tidy(links: Map<String, String>?): Map<String, String>? {
        if (links == null) return null
        val kept = LinkedHashMap<String, String>()
        for (platform in ALL) {
            val url = links[platform.key]?.trim() ?: continue
            if (platform.pattern.containsMatchIn(url)) kept[platform.key] = url
        }
        return kept.takeIf { it.isNotEmpty() }
    }

    private val WHITESPACE = Regex("\\s+")

    /** Matches a URL whose host is, or ends in, one of [hosts]. */
    private fun host(hosts: String): Regex = Regex("(?i)^https?://([^/?#]*\\.)?($hosts)(:\\d+)?([/?#]|$)")
}
