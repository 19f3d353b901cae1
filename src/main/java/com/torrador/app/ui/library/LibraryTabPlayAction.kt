/*
 * Zero-argument callback that passes the captured song to onPlaySong each time it runs.
 */
package com.torrador.app.ui.library

import com.torrador.app.song.SongWithArtist

internal class LibraryTabPlayAction(
    private val onPlaySong: Function1<SongWithArtist, Unit>,
    private val song: SongWithArtist,
) : Function0<Unit> {
    override fun invoke() {
        onPlaySong(song)
    }
}
