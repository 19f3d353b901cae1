/*
 * Zero-argument callback that passes the captured artist's id, not the whole summary, to
 * onOpenArtist.
 */
package com.torrador.app.ui.library

import com.torrador.app.song.ArtistSummary

internal class LibrarySearchArtistAction(
    private val onOpenArtist: Function1<String, Unit>,
    private val artist: ArtistSummary,
) : Function0<Unit> {
    override fun invoke() {
        onOpenArtist(artist.id)
    }
}
