package com.torrador.app.messaging

import com.torrador.app.song.ArtistSummary

/** UI state for the trusted-collaborators list and artist search. */
data class CollabTrustUiState(
    /** Trusted artists. */
    val trusted: List<ArtistSummary> = emptyList(),
    val query: String = "",
    val results: List<ArtistSummary> = emptyList(),
    val isSearching: Boolean = false,
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
) {
    /** Searching needs at least [MIN_QUERY] characters. */
    val isSearchOpen: Boolean get() = query.trim().length >= MIN_QUERY

    /** Whether [artist] is already trusted, matched by id. */
    fun isTrusted(artist: ArtistSummary): Boolean = trusted.any { it.id == artist.id }

    companion object {
        /**
         * Compared with the trimmed query, so surrounding spaces never count: "a " has length 1
         * and keeps search closed.
         */
        const val MIN_QUERY = 2
    }
}
