package com.torrador.app.changelog

/**
 * The kind of a changelog entry, with its wire value and section heading.
 * Unrecognised wire values fall back to [FEATURE].
 */
enum class ChangeKind(val wire: String, val heading: String) {
    FEATURE("feature", "New Features"),
    IMPROVEMENT("improvement", "Improvements"),
    FIX("fix", "Bug Fixes");

    companion object {
        /**
         * Matching is exact and case-sensitive; any unknown value yields FEATURE instead of
         * throwing.
         */
        fun from(wire: String): ChangeKind =
            entries.firstOrNull { it.wire == wire } ?: FEATURE
    }
}
