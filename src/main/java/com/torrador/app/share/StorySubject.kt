package com.torrador.app.share

/**
 * What a story card is about. [artworkUrl] and [link] may be null; [round] asks for circular art.
 */
data class StorySubject(
    val kind: Kind,
    val id: String,
    val title: String,
    val by: String,
    val label: String,
    val artworkUrl: String?,
    val link: String?,
    val shareText: String,
    val round: Boolean = false,
    val releaseAt: String? = null,
) {
    /**
     * Only these four subjects can be shared; round is set separately, not derived from kind.
     */
    enum class Kind { SONG, RELEASE, PLAYLIST, PROFILE }
}
