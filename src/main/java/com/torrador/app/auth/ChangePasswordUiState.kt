package com.torrador.app.auth

/** State of the change-password flow. */
data class ChangePasswordUiState(
    val step: ChangePasswordStep = ChangePasswordStep.CLOSED,
    val code: String = "",
    val newPassword: String = "",
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
)
