package com.torrador.app.auth

/** Which screen of the sign-in flow is showing. */
enum class AuthStep {
    /**
     * WELCOME is the default step in AuthUiState.
     */
    WELCOME,
    LOG_IN,
    SIGN_UP,
    VERIFY_CODE,
    FORGOT,
    RESET,
}
