/*
 * Suspends until the messages state lists the conversation a push tap targets, then returns that
 * state.
 */
package com.torrador.app

import com.torrador.app.messaging.MessagesUiState
import com.torrador.app.messaging.MessagesViewModel
import com.torrador.app.push.PushTap

import kotlinx.coroutines.flow.first

@Suppress("FunctionName")
suspend fun findTapConversation(
    messagesViewModel: MessagesViewModel,
    tap: PushTap.Target,
): MessagesUiState {
    // If uiState completes with no match, first throws NoSuchElementException; otherwise it keeps
    // waiting.
    return messagesViewModel.uiState.first { containsTapConversation(it, tap) }
}
