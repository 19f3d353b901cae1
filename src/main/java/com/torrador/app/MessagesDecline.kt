/*
 * Adapts a MessagesViewModel into a (String) -> Unit that passes each string to decline.
 */
package com.torrador.app

import com.torrador.app.messaging.MessagesViewModel

private class MessagesDecline(private val receiver: MessagesViewModel) : (String) -> Unit {
    override fun invoke(p1: String) = receiver.decline(p1)
}
