/*
 * Binds a playlist to its open callback, and invoking it passes the full playlist object.
 */
package com.torrador.app.ui.home

import com.torrador.app.playlist.Playlist

private class OpenPublicPlaylistClick(
    private val onOpenPublicPlaylist: (Playlist) -> Unit,
    private val playlist: Playlist,
) : () -> Unit {
    override fun invoke() {
        onOpenPublicPlaylist(playlist)
    }
}
