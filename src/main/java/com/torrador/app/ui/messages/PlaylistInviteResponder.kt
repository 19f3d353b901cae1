/*
 * Binds one playlist invite to a response callback, so a card reports acceptance with a Boolean
 * while the invite's playlist id is supplied.
 */
package com.torrador.app.ui.messages

import com.torrador.app.messaging.PlaylistInvite

class PlaylistInviteResponder(
    private val onRespondToPlaylistInvite: (String, Boolean) -> Unit,
    private val invite: PlaylistInvite
) : (Boolean) -> Unit {
    override fun invoke(accepted: Boolean) {
        onRespondToPlaylistInvite.invoke(invite.playlistId, accepted)
    }

}
