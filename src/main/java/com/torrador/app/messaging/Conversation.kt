package com.torrador.app.messaging

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A `conversations` row: the two participants as an ordered pair, who asked to talk, whether the
 * other side accepted, and the server-kept last message.
 */
@Serializable
data class Conversation(
    val id: String,
    @SerialName("user_low") val userLow: String,
    @SerialName("user_high") val userHigh: String,
    @SerialName("requested_by") val requestedBy: String? = null,
    val accepted: Boolean = false,
    @SerialName("last_message_at") val lastMessageAt: String? = null,
    @SerialName("last_message_body") val lastMessageBody: String? = null,
) {
    /** The participant who is not [me]. */
    fun otherUserId(me: String): String = if (userLow == me) userHigh else userLow
}
