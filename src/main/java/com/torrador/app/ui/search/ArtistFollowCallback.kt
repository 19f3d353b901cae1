/*
 * Binds one artist to the follow toggle as a callback that takes no arguments; only the artist's
 * id is passed on.
 */
package com.torrador.app.ui.search

import com.torrador.app.song.ArtistSummary

private class ArtistFollowCallback(
    private val onToggleFollow: (String) -> Unit,
    private val artist: ArtistSummary,
) : () -> Unit {
    override fun invoke() {
        onToggleFollow.invoke(artist.id)
    }
}
