/*
 * Maps stored role strings to display labels.
 */
package com.torrador.app.ui.components

enum class ArtistRole(
    val value: String,
    val label: String,
) {
    INDEPENDENT("independent", "Artist"),
    AI("ai", "AI Artist");

    companion object {
        /**
         * Exact, case-sensitive match; null or unknown values fall back to INDEPENDENT.
         */
        fun from(value: String?): ArtistRole =
            entries.firstOrNull { it.value == value } ?: INDEPENDENT
    }
}
