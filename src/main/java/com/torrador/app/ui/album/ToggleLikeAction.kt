/*
 * Binds one song so that calling it with no arguments passes that song's id to the like-toggle
 * callback.
 */
package com.torrador.app.ui.album

import com.torrador.app.song.SongWithArtist

internal class ToggleLikeAction(
    private val onToggleLike: (String) -> Unit,
    private val song: SongWithArtist,
) : () -> Unit {
    override fun invoke() = onToggleLike(song.id)
}
