package com.torrador.app

import com.torrador.app.messaging.MessagesUiState
import com.torrador.app.push.PushTap

// True when the tapped conversation is present in the current conversation list.
@Suppress("FunctionName")
fun containsTapConversation(
    state: MessagesUiState,
    tap: PushTap.Target,
): Boolean = state.conversations.any { it.id == tap.id }
