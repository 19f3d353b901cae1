/*
 * Adapts a MessagesViewModel into a (String) -> Unit that passes each string to togglePin.
 */
package com.torrador.app

import com.torrador.app.messaging.MessagesViewModel

private class MessagesTogglePin(private val receiver: MessagesViewModel) : (String) -> Unit {
    override fun invoke(p1: String) = receiver.togglePin(p1)
}
