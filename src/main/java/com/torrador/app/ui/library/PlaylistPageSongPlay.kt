/*
 * Binds one song to the play callback, giving a no-argument action that calls onPlay with that
 * song.
 */
package com.torrador.app.ui.library

import com.torrador.app.song.SongWithArtist

private class PlaylistPageSongPlay(
    private val onPlay: (SongWithArtist) -> Unit,
    private val song: SongWithArtist,
) : () -> Unit {
    override fun invoke() {
        onPlay(song)
    }
}
