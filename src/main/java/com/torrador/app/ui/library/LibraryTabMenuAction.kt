/*
 * Zero-argument callback handing the captured song to onOpenSongMenu whenever it is invoked.
 */
package com.torrador.app.ui.library

import com.torrador.app.song.SongWithArtist

internal class LibraryTabMenuAction(
    private val onOpenSongMenu: Function1<SongWithArtist, Unit>,
    private val song: SongWithArtist,
) : Function0<Unit> {
    override fun invoke() {
        onOpenSongMenu(song)
    }
}
