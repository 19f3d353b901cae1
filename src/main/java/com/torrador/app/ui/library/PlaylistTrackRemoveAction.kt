/*
 * Binds one song to the remove callback as an action that takes no arguments.
 */
package com.torrador.app.ui.library

import com.torrador.app.song.SongWithArtist

internal class PlaylistTrackRemoveAction(
    private val onRemoveSong: (SongWithArtist) -> Unit,
    private val song: SongWithArtist,
) : () -> Unit {
    override fun invoke() {
        onRemoveSong(song)
    }
}
