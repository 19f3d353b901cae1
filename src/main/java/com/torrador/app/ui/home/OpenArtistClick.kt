/*
 * Captures an artist summary and, when invoked, passes just its id to the callback.
 */
package com.torrador.app.ui.home

import com.torrador.app.song.ArtistSummary

private class OpenArtistClick(
    private val onOpenArtist: (String) -> Unit,
    private val artist: ArtistSummary,
) : () -> Unit {
    override fun invoke() {
        onOpenArtist(artist.id)
    }
}
