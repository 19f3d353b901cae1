/*
 * Binds one artist to the open handler as a callback that takes no arguments, passing on only its
 * id.
 */
package com.torrador.app.ui.search

import com.torrador.app.song.ArtistSummary

private class ArtistOpenCallback(
    private val onOpenArtist: (String) -> Unit,
    private val artist: ArtistSummary,
) : () -> Unit {
    override fun invoke() {
        onOpenArtist.invoke(artist.id)
    }
}
