/*
 * Binds one song to the play callback so a row can call it with no arguments.
 */
package com.torrador.app.ui.album

import com.torrador.app.song.SongWithArtist

internal class PlaySongAction(
    private val onPlay: (SongWithArtist) -> Unit,
    private val song: SongWithArtist,
) : () -> Unit {
    override fun invoke() = onPlay(song)
}
