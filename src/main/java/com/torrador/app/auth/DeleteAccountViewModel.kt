/*
 * Runs account deletion as a state machine held in one `DeleteAccountUiState` flow that the UI
 * observes and changes only through these methods. `sendCode` moves the step to `ENTER_CODE` once
 * the repository accepts the email, and `submit` verifies the typed code, then deletes and moves
 * to `DONE`. Each network call sets `isLoading` first and clears it on success or failure, with
 * failures becoming a friendly `errorMessage`. Editing any input clears the current error.
 */
package com.torrador.app.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the delete-account flow: check understanding → send a security code to
 * the account email → verify the code → permanently delete. Deletion reuses the
 * password-recovery code.
 */
class DeleteAccountViewModel(
    private val repository: AuthRepository = AuthRepository(),
) : ViewModel() {

    private val _uiState = MutableStateFlow(DeleteAccountUiState())
    val uiState: StateFlow<DeleteAccountUiState> = _uiState.asStateFlow()

    /** Restore the initial state. */
    fun reset() { _uiState.value = DeleteAccountUiState() }

    fun onUnderstoodChange(value: Boolean) {
        _uiState.update { it.copy(understood = value, errorMessage = null) }
    }

    fun onCodeChange(value: String) {
        // Keeps digits only and at most six, so "12-34 5678" becomes "123456".
        val digits = value.filter { it.isDigit() }.take(6)
        _uiState.update { it.copy(code = digits, errorMessage = null) }
    }

    /** Email the security code to [email]. */
    fun sendCode(email: String?) {
        val state = _uiState.value
        // Returns without an error message when the state's `canSendCode` is false.
        if (!state.canSendCode) return
        if (email.isNullOrBlank()) {
            _uiState.update { it.copy(errorMessage = "This account has no email address to send a code to.") }
            return
        }
        // Setting `isLoading` before launching lets `submit` ignore taps while a request is in
        // flight.
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            repository.sendPasswordResetCode(email)
                .onSuccess {
                    _uiState.update { it.copy(isLoading = false, step = DeleteAccountStep.ENTER_CODE) }
                }
                .onFailure { e ->
                    _uiState.update {
                        it.copy(isLoading = false, errorMessage = AuthErrors.friendlyMessage(e, false))
                    }
                }
        }
    }

    /**
     * Verify the code, then permanently delete. On success calls [onDeleted].
     */
    fun submit(email: String?, onDeleted: () -> Unit) {
        val state = _uiState.value
        if (state.isLoading) return
        // Unlike `sendCode`, a missing email ends here silently, leaving the state untouched.
        if (email.isNullOrBlank()) return
        if (state.code.length != 6) {
            _uiState.update { it.copy(errorMessage = "Enter the 6-digit code from your email.") }
            return
        }

        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            // 1. Verify; a failure clears the entered code.
            val verify = repository.verifyRecoveryCode(email, state.code)
            verify.onFailure { e ->
                _uiState.update {
                    it.copy(isLoading = false, code = "", errorMessage = AuthErrors.friendlyMessage(e, false))
                }
                // Leaving the coroutine here means deletion is never attempted after a failed
                // verification.
                return@launch
            }

            // 2. Code verified → permanently delete.
            repository.deleteMyAccount()
                .onSuccess {
                    _uiState.update { it.copy(isLoading = false, step = DeleteAccountStep.DONE, code = "") }
                    // Runs only after the state already shows `DONE`.
                    onDeleted()
                }
                .onFailure { e ->
                    _uiState.update { it.copy(isLoading = false, errorMessage = AuthErrors.friendlyMessage(e, false)) }
                }
        }
    }
}
