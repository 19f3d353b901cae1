/*
 * Binds one song to the remove callback, giving a no-argument action that calls onRemoveSong with
 * that song.
 */
package com.torrador.app.ui.library

import com.torrador.app.song.SongWithArtist

private class PlaylistPageSongRemove(
    private val onRemoveSong: (SongWithArtist) -> Unit,
    private val song: SongWithArtist,
) : () -> Unit {
    override fun invoke() {
        onRemoveSong(song)
    }
}
