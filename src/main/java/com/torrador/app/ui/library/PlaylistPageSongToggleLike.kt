/*
 * Binds one song to the like callback; calling it passes only the song's id, not the whole song.
 */
package com.torrador.app.ui.library

import com.torrador.app.song.SongWithArtist

private class PlaylistPageSongToggleLike(
    private val onToggleLike: (String) -> Unit,
    private val song: SongWithArtist,
) : () -> Unit {
    override fun invoke() {
        onToggleLike(song.id)
    }
}
