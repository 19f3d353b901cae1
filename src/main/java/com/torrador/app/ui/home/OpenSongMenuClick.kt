/*
 * Captures a song and passes it to the menu callback whenever the handler is invoked.
 */
package com.torrador.app.ui.home

import com.torrador.app.song.SongWithArtist

private class OpenSongMenuClick(
    private val onOpenMenu: (SongWithArtist) -> Unit,
    private val song: SongWithArtist,
) : () -> Unit {
    override fun invoke() {
        onOpenMenu(song)
    }
}
