/*
 * Adapts a MessagesViewModel into a no-argument () -> Unit that calls refresh on each invocation.
 */
package com.torrador.app

import com.torrador.app.messaging.MessagesViewModel

private class MessagesRefresh(private val receiver: MessagesViewModel) : () -> Unit {
    override fun invoke() = receiver.refresh()
}
