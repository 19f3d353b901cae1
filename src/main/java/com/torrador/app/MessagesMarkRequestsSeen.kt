/*
 * Adapts a MessagesViewModel into a no-argument () -> Unit that calls markRequestsSeen on each
 * invocation.
 */
package com.torrador.app

import com.torrador.app.messaging.MessagesViewModel

private class MessagesMarkRequestsSeen(private val receiver: MessagesViewModel) : () -> Unit {
    override fun invoke() = receiver.markRequestsSeen()
}
