package com.torrador.app.listen

/**
 * A streaming service that music can be opened in.
 *
 * Each entry carries the link it opens and a pattern recognising the same
 * service in stored text.
 */
data class ListenPlatform(
    val key: String,
    val title: String,
    /** Badge colour for the service. */
    val color: Long,
    /** The service's entry point used to build its link. */
    val path: String,
    /** Matches the same service wherever it appears in stored text. */
    val pattern: Regex,
)
