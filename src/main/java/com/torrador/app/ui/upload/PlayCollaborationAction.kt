/*
 * Binds one song to the play callback, so invoking it passes that song along.
 */
package com.torrador.app.ui.upload

import com.torrador.app.song.SongWithArtist

private class PlayCollaborationAction(
    private val onPlayCollaboration: (SongWithArtist) -> Unit,
    private val song: SongWithArtist
) : Function0<Unit> {
    override fun invoke() {
        onPlayCollaboration(song)
    }
}
