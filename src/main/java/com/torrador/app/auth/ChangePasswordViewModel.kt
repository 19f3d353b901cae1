/*
 * Runs a change-password flow in which a six-digit code is emailed, then checked before a new
 * password is set. All progress lives in one immutable state value that is published through
 * uiState. open() moves to CONFIRM, sendCode() moves to ENTER_CODE once the code is sent, and
 * submit() verifies the code and then updates the password, ending at DONE. isLoading stops
 * overlapping requests, and failures become messages through AuthErrors.friendlyMessage.
 */
package com.torrador.app.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ChangePasswordViewModel(
    private val repository: AuthRepository = AuthRepository(),
) : ViewModel() {

    private val _uiState = MutableStateFlow(ChangePasswordUiState())
    val uiState: StateFlow<ChangePasswordUiState> = _uiState.asStateFlow()

    fun open() {
        _uiState.value = ChangePasswordUiState(step = ChangePasswordStep.CONFIRM)
    }

    fun dismiss() {
        // While a request runs the flow cannot be reset; otherwise it returns to the default
        // state.
        if (_uiState.value.isLoading) return
        _uiState.value = ChangePasswordUiState()
    }

    fun onCodeChange(value: String) {
        // Only digits are kept, capped at six: "12a3-4567" becomes "123456". Any edit clears the
        // shown error.
        _uiState.update { it.copy(code = value.filter(Char::isDigit).take(6), errorMessage = null) }
    }

    fun onNewPasswordChange(value: String) {
        _uiState.update { it.copy(newPassword = value, errorMessage = null) }
    }

    fun sendCode(email: String?) {
        // This check comes before the isLoading guard, so a missing email is reported even during
        // a request.
        if (email.isNullOrBlank()) {
            _uiState.update { it.copy(errorMessage = "This account has no email address to send a code to.") }
            return
        }
        if (_uiState.value.isLoading) return
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            repository.sendPasswordResetCode(email)
                .onSuccess {
                    _uiState.update { it.copy(step = ChangePasswordStep.ENTER_CODE, isLoading = false) }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(isLoading = false, errorMessage = AuthErrors.friendlyMessage(error, false))
                    }
                }
        }
    }

    fun submit(email: String?) {
        // The coroutine below uses this snapshot of the code and password, not later edits.
        val state = _uiState.value
        // Unlike sendCode, a missing email here returns without any message.
        if (email.isNullOrBlank() || state.isLoading) return
        if (state.code.length != 6) {
            _uiState.update { it.copy(errorMessage = "Enter the 6-digit code from your email.") }
            return
        }
        if (state.newPassword.length < 6) {
            _uiState.update { it.copy(errorMessage = "Use at least 6 characters.") }
            return
        }
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            // Step 1: verify the emailed code; on failure the entered code is cleared.
            repository.verifyRecoveryCode(email, state.code).onFailure { error ->
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        code = "",
                        errorMessage = AuthErrors.friendlyMessage(error, false),
                    )
                }
                // The password update is skipped when verification fails.
                return@launch
            }
            // Step 2: the code was accepted, so change the password.
            repository.updatePassword(state.newPassword)
                .onSuccess {
                    // On success both the code and the new password are cleared from state.
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            step = ChangePasswordStep.DONE,
                            code = "",
                            newPassword = "",
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        // On this failure the step and the entered code are kept, so the user can
                        // retry.
                        it.copy(isLoading = false, errorMessage = AuthErrors.friendlyMessage(error, false))
                    }
                }
        }
    }
}
