package com.torrador.app.song

/** State for the feature-artist search sheet. [openForTrackId] non-null == sheet open. */
data class FeatureSearchUiState(
    val query: String = "",
    val results: List<ArtistSummary> = emptyList(),
    val isSearching: Boolean = false,
    /** Curated starting points shown before the caller types (people they follow). */
    val suggestions: List<ArtistSummary> = emptyList(),
    val openForTrackId: String? = null,
) {
    /**
     * Derived from openForTrackId, so the sheet's open flag and its track can never disagree.
     */
    val isOpen: Boolean get() = openForTrackId != null
}
