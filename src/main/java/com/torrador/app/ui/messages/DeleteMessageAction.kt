/*
 * Zero-argument action that deletes one message by passing that message's id to the supplied
 * callback.
 */
package com.torrador.app.ui.messages

import com.torrador.app.messaging.Message

class DeleteMessageAction(
    private val onDeleteMessage: (String) -> Unit,
    private val message: Message
) : () -> Unit {
    override fun invoke() {
        onDeleteMessage.invoke(message.id)
    }

}
