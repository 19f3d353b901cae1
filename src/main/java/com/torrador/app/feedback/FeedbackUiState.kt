/*
 * Holds the feedback form's immutable state, which defaults to closed, unrated, empty and
 * error-free.
 */
package com.torrador.app.feedback

data class FeedbackUiState(
    val isOpen: Boolean = false,
    val rating: Int = 0,
    val message: String = "",
    val isSending: Boolean = false,
    val isSent: Boolean = false,
    val errorMessage: String? = null,
)
