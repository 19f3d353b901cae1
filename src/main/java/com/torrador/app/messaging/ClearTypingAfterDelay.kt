/*
 * Waits six seconds, then clears the other person's typing flag.
 */
package com.torrador.app.messaging

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

suspend fun ChatViewModel.clearTypingAfterDelay() {
    delay(6_000)
    _uiState.update { it.copy(otherIsTyping = false) }
}
