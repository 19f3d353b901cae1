/*
 * Holds the idea form's state; canSend needs non-blank text while neither sending nor already
 * sent.
 */
package com.torrador.app.feedback

data class IdeaUiState(
    val message: String = "",
    val isSending: Boolean = false,
    val isSent: Boolean = false,
    val errorMessage: String? = null,
) {
    val canSend: Boolean get() = message.trim().isNotEmpty() && !isSending && !isSent
}
