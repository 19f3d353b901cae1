/*
 * Pairs an artist summary with minutes and a play count defaulting to zero.
 */
package com.torrador.app.artist

import com.torrador.app.song.ArtistSummary

data class TopArtist(
    val artist: ArtistSummary,
    val minutes: Long,
    val plays: Long = 0,
)
