/*
 * Binds one playlist to the open handler as a callback that takes no arguments, passing the whole
 * playlist.
 */
package com.torrador.app.ui.search

import com.torrador.app.playlist.Playlist

private class PlaylistOpenCallback(
    private val onOpenPlaylist: (Playlist) -> Unit,
    private val playlist: Playlist,
) : () -> Unit {
    override fun invoke() {
        onOpenPlaylist.invoke(playlist)
    }
}
