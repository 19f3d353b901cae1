/*
 * Captures a playlist and forwards the whole object to the open callback on each invocation.
 */
package com.torrador.app.ui.home

import com.torrador.app.playlist.Playlist

private class OpenPublicPlaylistItemClick(
    private val onOpenPublicPlaylist: (Playlist) -> Unit,
    private val playlist: Playlist,
) : () -> Unit {
    override fun invoke() {
        onOpenPublicPlaylist(playlist)
    }
}
