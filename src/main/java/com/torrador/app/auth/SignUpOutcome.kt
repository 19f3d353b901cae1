package com.torrador.app.auth

/** What happened on sign-up. */
enum class SignUpOutcome {
    SIGNED_IN,
    /**
     * Sign-up needs email confirmation before the user counts as signed in.
     */
    EMAIL_CONFIRMATION_REQUIRED,
    ALREADY_REGISTERED,
}
