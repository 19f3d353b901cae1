package com.torrador.app.lyrics

/**
 * One line of lyrics, optionally anchored to when it is sung.
 *
 * [startMs] is null for lines without a timing.
 */
data class LyricLine(
    val text: String,
    val startMs: Int?,
) {
    /**
     * Whitespace-only or empty text counts as blank.
     */
    val isBlank: Boolean get() = text.isBlank()
}
