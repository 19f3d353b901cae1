package com.torrador.app.browse

import com.torrador.app.song.ArtistSummary

/** The suggested artists. */
data class SuggestedArtists(
    val artists: List<ArtistSummary> = emptyList(),
)
