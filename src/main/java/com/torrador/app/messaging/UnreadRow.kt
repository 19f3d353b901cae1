package com.torrador.app.messaging

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One unread message, counted per conversation. */
@Serializable
data class UnreadRow(@SerialName("conversation_id") val conversationId: String)
