package com.torrador.app.auth

/** A step in the change-password flow. */
enum class ChangePasswordStep {
    /**
     * Default step of ChangePasswordUiState, before the flow starts.
     */
    CLOSED,

    CONFIRM,

    ENTER_CODE,

    DONE,
}
