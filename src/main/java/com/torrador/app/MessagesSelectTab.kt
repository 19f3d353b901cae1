/*
 * Adapts a MessagesViewModel into a (MessageTab) -> Unit that passes each chosen MessageTab value
 * unchanged to selectTab.
 */
package com.torrador.app

import com.torrador.app.messaging.MessageTab
import com.torrador.app.messaging.MessagesViewModel

private class MessagesSelectTab(private val receiver: MessagesViewModel) : (MessageTab) -> Unit {
    override fun invoke(p1: MessageTab) = receiver.selectTab(p1)
}
