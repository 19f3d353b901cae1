/*
 * Binds one collab invite to a response callback, so a card reports acceptance with a Boolean and
 * the invite's song id is supplied.
 */
package com.torrador.app.ui.messages

import com.torrador.app.messaging.CollabInvite

class CollabInviteResponder(
    private val onRespondToCollab: (String, Boolean) -> Unit,
    private val invite: CollabInvite
) : (Boolean) -> Unit {
    override fun invoke(accepted: Boolean) {
        onRespondToCollab.invoke(invite.songId, accepted)
    }

}
