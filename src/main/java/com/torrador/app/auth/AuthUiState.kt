/*
 * Holds one immutable snapshot of the sign-in screens; the view model swaps in modified copies,
 * and the defaults describe an empty WELCOME step.
 */
package com.torrador.app.auth

data class AuthUiState(
    val isGoogleSignInAvailable: Boolean = false,
    val step: AuthStep = AuthStep.WELCOME,
    val email: String = "",
    val password: String = "",
    val username: String = "",
    val code: String = "",
    val pendingEmail: String = "",
    val newPassword: String = "",
    val acceptedGuidelines: Boolean = false,
    val isLoading: Boolean = false,
    /** null when there is nothing to say. */
    val errorMessage: String? = null,
    val infoMessage: String? = null,
)
