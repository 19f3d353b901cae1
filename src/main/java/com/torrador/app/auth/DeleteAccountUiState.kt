/*
 * Immutable state of the delete-account flow, plus a flag for whether sending is allowed.
 */
package com.torrador.app.auth

data class DeleteAccountUiState(
    val step: DeleteAccountStep = DeleteAccountStep.ACKNOWLEDGE,
    val understood: Boolean = false,
    val code: String = "",
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
) {
    /**
     * True only after acknowledgement and while no request runs.
     */
    val canSendCode: Boolean get() = understood && !isLoading
}
