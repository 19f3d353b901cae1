/*
 * Zero-argument callback that opens the captured playlist by passing it to onOpenPlaylist when
 * invoked.
 */
package com.torrador.app.ui.library

import com.torrador.app.playlist.Playlist

internal class LibrarySearchPlaylistFirstAction(
    private val onOpenPlaylist: Function1<com.torrador.app.playlist.Playlist, Unit>,
    private val playlist: Playlist,
) : Function0<Unit> {
    override fun invoke() {
        onOpenPlaylist(playlist)
    }
}
