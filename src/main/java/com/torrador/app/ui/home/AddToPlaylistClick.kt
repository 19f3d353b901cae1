/*
 * Wraps a song and an add-to-playlist callback as a no-argument click handler.
 */
package com.torrador.app.ui.home

import com.torrador.app.song.SongWithArtist

private class AddToPlaylistClick(
    private val onAddToPlaylist: (SongWithArtist) -> Unit,
    private val song: SongWithArtist,
) : () -> Unit {
    override fun invoke() {
        onAddToPlaylist(song)
    }
}
