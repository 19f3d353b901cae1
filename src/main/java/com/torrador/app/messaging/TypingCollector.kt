package com.torrador.app.messaging

import com.torrador.app.data.remote.TypingSignal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Mirrors the other participant's typing signals for the open conversation into the UI state,
 * restarting the timeout whenever they are still typing.
 */
internal class TypingCollector(
    private val viewModel: ChatViewModel,
    private val conversationId: String,
    private val scope: CoroutineScope,
) : FlowCollector<TypingSignal> {
    override suspend fun emit(signal: TypingSignal) {
        if (signal.userId == viewModel.userId) return
        // Drops signals that arrive after the UI has switched to another conversation.
        if (viewModel._uiState.value.conversationId != conversationId) return
        viewModel._uiState.update { it.copy(otherIsTyping = signal.isTyping) }
        // Cancels the earlier timer so a stale one cannot clear the flag mid-typing; a stop signal
        // leaves no timer running.
        viewModel.otherTypingTimeout?.cancel()
        if (signal.isTyping) {
            viewModel.otherTypingTimeout = scope.launch {
                viewModel.clearTypingAfterDelay()
            }
        }
    }
}
