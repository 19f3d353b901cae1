/*
 * Feeds realtime changes to this conversation's message rows into the chat state through
 * MessageChangeCollector.
 */
package com.torrador.app.messaging

import com.torrador.app.data.remote.RealtimeService

import kotlinx.coroutines.CoroutineScope

suspend fun ChatViewModel.collectMessages(conversationId: String, scope: CoroutineScope) {
    RealtimeService.changes("messages", "conversation_id", conversationId).collect(
        MessageChangeCollector(this, conversationId, scope)
    )
}
