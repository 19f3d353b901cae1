/*
 * Captures an artist summary and, when invoked, sends only its id to the follow toggle.
 */
package com.torrador.app.ui.home

import com.torrador.app.song.ArtistSummary

private class ToggleFollowArtistClick(
    private val onToggleFollowArtist: (String) -> Unit,
    private val artist: ArtistSummary,
) : () -> Unit {
    override fun invoke() {
        onToggleFollowArtist(artist.id)
    }
}
