/*
 * Holds a generated playlist and passes it unchanged to the callback each time it is invoked.
 */
package com.torrador.app.ui.home

import com.torrador.app.browse.GeneratedPlaylist

private class OpenGeneratedPlaylistClick(
    private val onOpenGeneratedPlaylist: (GeneratedPlaylist) -> Unit,
    private val playlist: GeneratedPlaylist,
) : () -> Unit {
    override fun invoke() {
        onOpenGeneratedPlaylist(playlist)
    }
}
