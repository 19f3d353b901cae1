/*
 * Binds a song's id to the like-toggle callback as an action that takes no arguments.
 */
package com.torrador.app.ui.library

import com.torrador.app.song.SongWithArtist

internal class PlaylistTrackToggleLikeAction(
    private val onToggleLike: (String) -> Unit,
    private val song: SongWithArtist,
) : () -> Unit {
    override fun invoke() {
        onToggleLike(song.id)
    }
}
