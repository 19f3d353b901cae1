/*
 * Holds a song and passes only its id to the like toggle when invoked.
 */
package com.torrador.app.ui.home

import com.torrador.app.song.SongWithArtist

private class ToggleLikeSongClick(
    private val onToggleLike: (String) -> Unit,
    private val song: SongWithArtist,
) : () -> Unit {
    override fun invoke() {
        onToggleLike(song.id)
    }
}
