/*
 * Binds one song to a play callback, so invoking it forwards that whole song.
 */
package com.torrador.app.ui.home

import com.torrador.app.song.SongWithArtist

private class ChartPlaySongClick(
    private val onPlay: (SongWithArtist) -> Unit,
    private val song: SongWithArtist,
) : () -> Unit {
    override fun invoke() {
        onPlay(song)
    }
}
