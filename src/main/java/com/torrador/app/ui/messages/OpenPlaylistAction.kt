/*
 * Zero-argument action that opens an invite's playlist by passing its playlist id to the supplied
 * callback.
 */
package com.torrador.app.ui.messages

import com.torrador.app.messaging.PlaylistInvite

class OpenPlaylistAction(
    private val onOpenPlaylist: (String) -> Unit,
    private val playlistInvite: PlaylistInvite
) : () -> Unit {
    override fun invoke() {
        onOpenPlaylist.invoke(playlistInvite.playlistId)
    }

}
