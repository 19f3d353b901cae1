/*
 * Binds one song to the menu callback, giving a no-argument action that calls onOpenMenu with that
 * song.
 */
package com.torrador.app.ui.library

import com.torrador.app.song.SongWithArtist

private class PlaylistPageSongOpenMenu(
    private val onOpenMenu: (SongWithArtist) -> Unit,
    private val song: SongWithArtist,
) : () -> Unit {
    override fun invoke() {
        onOpenMenu(song)
    }
}
