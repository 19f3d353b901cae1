/*
 * Serializable flag for whether a user is typing; defaults let missing fields decode.
 */
package com.torrador.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class TypingSignal(
    val userId: String = "",
    val isTyping: Boolean = false,
)
