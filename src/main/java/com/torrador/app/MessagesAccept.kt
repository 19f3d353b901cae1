/*
 * Adapts a MessagesViewModel into a (String) -> Unit that passes each string to accept.
 */
package com.torrador.app

import com.torrador.app.messaging.MessagesViewModel

private class MessagesAccept(private val receiver: MessagesViewModel) : (String) -> Unit {
    override fun invoke(p1: String) = receiver.accept(p1)
}
