/*
 * Adapts a MessagesViewModel into a (ConversationSummary) -> Unit that passes each given
 * conversation summary unchanged to hideChat on the held view model.
 */
package com.torrador.app

import com.torrador.app.messaging.ConversationSummary
import com.torrador.app.messaging.MessagesViewModel

private class MessagesHideChat(private val receiver: MessagesViewModel) : (ConversationSummary) -> Unit {
    override fun invoke(p1: ConversationSummary) = receiver.hideChat(p1)
}
