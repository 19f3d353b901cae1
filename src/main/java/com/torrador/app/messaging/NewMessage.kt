/*
 * Carries a message body with its conversation and sender ids, serializable through
 * kotlinx.serialization.
 */
package com.torrador.app.messaging

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only the two ids get renamed keys, while body serializes under its own name.
 */
@Serializable
data class NewMessage(
    // snake_case keys on the wire.
    @SerialName("conversation_id") val conversationId: String,
    @SerialName("sender_id") val senderId: String,
    val body: String
)
