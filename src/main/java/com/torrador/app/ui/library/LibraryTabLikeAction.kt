/*
 * Zero-argument callback that passes the captured song's id, not the song, to onToggleLike.
 */
package com.torrador.app.ui.library

import com.torrador.app.song.SongWithArtist

internal class LibraryTabLikeAction(
    private val onToggleLike: Function1<String, Unit>,
    private val song: SongWithArtist,
) : Function0<Unit> {
    override fun invoke() {
        onToggleLike(song.id)
    }
}
