/*
 * Binds a song to a play callback, and invoking it forwards the whole song.
 */
package com.torrador.app.ui.home

import com.torrador.app.song.SongWithArtist

private class PlaySongClick(
    private val onPlay: (SongWithArtist) -> Unit,
    private val song: SongWithArtist,
) : () -> Unit {
    override fun invoke() {
        onPlay(song)
    }
}
