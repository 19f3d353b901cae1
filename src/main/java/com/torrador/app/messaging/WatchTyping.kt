/*
 * Routes a conversation's realtime typing signals into a TypingCollector, which launches its
 * timeout jobs in the calling scope.
 */
package com.torrador.app.messaging

import com.torrador.app.data.remote.RealtimeService
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.watchTyping(viewModel: ChatViewModel, conversationId: String) {
    // collect suspends the caller until the flow completes or the coroutine is cancelled.
    RealtimeService.typing(conversationId).collect(TypingCollector(viewModel, conversationId, this))
}
