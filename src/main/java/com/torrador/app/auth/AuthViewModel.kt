/*
 * Holds the sign-in, sign-up, email-code and password-recovery screens as one AuthUiState in a
 * MutableStateFlow and exposes read-only StateFlows to the UI. Input handlers only copy fields and
 * clear the error. Actions read a snapshot, refuse to start while isLoading is set, switch it on,
 * and launch a coroutine in viewModelScope that calls the repository and folds its Result back
 * into the state, with AuthErrors turning failures into text. verifyCode and resendCode need the
 * pendingEmail set by submit, and resetPassword needs the one set by sendPasswordReset. A
 * collector on the repository's session status resets the whole form once a session is
 * authenticated.
 */
package com.torrador.app.auth

import android.content.Context
import android.os.SystemClock
import android.util.Log
import androidx.credentials.exceptions.NoCredentialException
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Shared by validate and resetPassword. The user-facing texts, here and in AuthErrors, write out 6
 * on their own, so they must change along with this value.
 */
const val MIN_PASSWORD_LENGTH = 6

/**
 * onCodeChange caps input at this many digits, and verifyCode and resetPassword only go ahead at
 * exactly this length.
 */
const val CODE_LENGTH = 6

/**
 * A cancel with no detail that arrives sooner than this after the Google request started is
 * reported as the prompt failing to open, not as the user closing it.
 */
private const val INSTANT_CANCEL_MS = 1500L

/**
 * Drives the whole sign-in / sign-up / recovery flow.
 */
class AuthViewModel(
    private val repository: AuthRepository = AuthRepository(),
) : ViewModel() {

    private val _uiState = MutableStateFlow(
        AuthUiState(
            isGoogleSignInAvailable = "YOUR_GOOGLE_WEB_CLIENT_ID".isNotBlank(),
        )
    )
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()

    val sessionStatus: StateFlow<SessionStatus> = repository.sessionStatus

    init {
        viewModelScope.launch {
            // Runs for the life of the view model. Several success branches below clear loading
            // and secrets but leave the step alone, so going back to WELCOME after sign-in comes
            // from this reset.
            sessionStatus.collect { status ->
                // A new session starts the form over, keeping only the Google availability.
                if (status is SessionStatus.Authenticated) {
                    _uiState.value = AuthUiState(
                        isGoogleSignInAvailable = _uiState.value.isGoogleSignInAvailable,
                    )
                }
            }
        }
    }

    /** True once a log-in reaches an existing account; cleared by [consumeReturningSignIn]. */
    private val _returningSignIn = MutableStateFlow(false)
    /**
     * Set by a LOG_IN submit, or by a Google sign-in that the repository reports as returning; it
     * stays true until the UI calls consumeReturningSignIn.
     */
    val returningSignIn: StateFlow<Boolean> = _returningSignIn.asStateFlow()

    /**
     * Typing clears any error so a stale one does not sit under edited input; infoMessage is kept.
     */
    fun onEmailChange(value: String) =
        _uiState.update { it.copy(email = value, errorMessage = null) }

    fun onPasswordChange(value: String) =
        _uiState.update { it.copy(password = value, errorMessage = null) }

    fun onUsernameChange(value: String) =
        _uiState.update { it.copy(username = value, errorMessage = null) }

    fun consumeReturningSignIn() {
        _returningSignIn.value = false
    }

    fun onAcceptedGuidelinesChange(accepted: Boolean) =
        _uiState.update { it.copy(acceptedGuidelines = accepted, errorMessage = null) }

    /**
     * Every move wipes the password and the guideline acceptance, while email, username, code and
     * pendingEmail carry over, so an email typed on LOG_IN is still filled in on SIGN_UP.
     */
    fun goTo(step: AuthStep) =
        _uiState.update {
            it.copy(
                step = step,
                password = "",
                acceptedGuidelines = false,
                errorMessage = null,
                infoMessage = null,
            )
        }

    /**
     * Handles both the LOG_IN and SIGN_UP forms; every step other than SIGN_UP is sent as a
     * sign-in.
     */
    fun submit() {
        val current = _uiState.value
        if (current.isLoading) return

        validate(current)?.let { problem ->
            _uiState.update { it.copy(errorMessage = problem) }
            return
        }

        _uiState.update { it.copy(isLoading = true, errorMessage = null, infoMessage = null) }

        // The request and the later state updates use the snapshot taken at the tap, so edits made
        // while it runs change neither what was sent nor which email becomes pendingEmail.
        viewModelScope.launch {
            // Sign-in results are mapped to SIGNED_IN so both branches yield the same Result type
            // for the handling below.
            val result = when (current.step) {
                AuthStep.SIGN_UP -> repository.signUp(
                    email = current.email.trim(),
                    password = current.password,
                    username = current.username.trim(),
                )
                else -> repository.signIn(current.email.trim(), current.password)
                    .map { SignUpOutcome.SIGNED_IN }
            }

            result
                .onSuccess { outcome ->
                    if (outcome == SignUpOutcome.SIGNED_IN && current.step == AuthStep.LOG_IN) {
                        _returningSignIn.value = true
                    }

                    _uiState.update { state ->
                        when (outcome) {
                            // The pendingEmail stored here is the address that verifyCode and
                            // resendCode use later.
                            SignUpOutcome.EMAIL_CONFIRMATION_REQUIRED -> state.copy(
                                step = AuthStep.VERIFY_CODE,
                                isLoading = false,
                                password = "",
                                code = "",
                                pendingEmail = current.email.trim(),
                                infoMessage = null,
                            )
                            SignUpOutcome.SIGNED_IN -> state.copy(
                                isLoading = false,
                                password = "",
                                infoMessage = null,
                            )
                            // state.copy keeps the typed email, so the user lands on LOG_IN with
                            // it filled in and only the password cleared.
                            SignUpOutcome.ALREADY_REGISTERED -> state.copy(
                                isLoading = false,
                                password = "",
                                step = AuthStep.LOG_IN,
                                errorMessage = "There is already an account with that email. Log in instead.",
                                infoMessage = null,
                            )
                        }
                    }
                }
                .onFailure { error ->
                    // An address that never confirmed gets a fresh code instead of an error.
                    if (AuthErrors.isEmailNotConfirmed(error)) {
                        // Trimmed the same way as for signIn, so the resend and the later
                        // verification target the address that was tried.
                        val email = current.email.trim()
                        _uiState.update {
                            it.copy(
                                step = AuthStep.VERIFY_CODE,
                                isLoading = false,
                                password = "",
                                code = "",
                                pendingEmail = email,
                                errorMessage = null,
                                infoMessage = "That address still needs confirming. We've sent a new code.",
                            )
                        }
                        // The screen has already switched to VERIFY_CODE before this runs. A
                        // failed resend replaces the "new code sent" info with an error.
                        repository.resendSignUpCode(email)
                            .onFailure { resendError ->
                                _uiState.update {
                                    it.copy(
                                        infoMessage = null,
                                        errorMessage = AuthErrors.friendlyMessage(resendError, signingUp = true),
                                    )
                                }
                            }
                    } else {
                        // signingUp picks the generic fallback text and decides whether an
                        // already-registered error says to log in or reads as wrong credentials.
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                errorMessage = AuthErrors.friendlyMessage(
                                    error = error,
                                    signingUp = current.step == AuthStep.SIGN_UP,
                                ),
                            )
                        }
                    }
                }
        }
    }

    /**
     * Keeps digits only, then the first six: typing or pasting "12a 34-5678" stores "123456".
     */
    fun onCodeChange(value: String) =
        _uiState.update {
            it.copy(
                code = value.filter { c -> c.isDigit() }.take(CODE_LENGTH),
                errorMessage = null,
            )
        }

    /** Confirms the sign-up code. */
    fun verifyCode() {
        val current = _uiState.value
        // An incomplete code makes this return silently with no error shown, unlike resetPassword.
        if (current.isLoading || current.code.length != CODE_LENGTH) return

        _uiState.update { it.copy(isLoading = true, errorMessage = null, infoMessage = null) }

        viewModelScope.launch {
            repository.verifySignUpCode(current.pendingEmail, current.code)
                .onSuccess {
                    // Only loading and the code are cleared; any move away from VERIFY_CODE is
                    // left to the session collector in init.
                    _uiState.update { it.copy(isLoading = false, code = "") }
                }
                .onFailure { error ->
                    _uiState.update {
                        // The code is emptied on failure so the next attempt starts from a blank
                        // field.
                        it.copy(
                            isLoading = false,
                            code = "",
                            errorMessage = AuthErrors.friendlyMessage(error, signingUp = true),
                        )
                    }
                }
        }
    }

    /** Asks for a fresh code. */
    fun resendCode() {
        val current = _uiState.value
        // Needs the address from an earlier submit; with none it does nothing.
        if (current.isLoading || current.pendingEmail.isBlank()) return

        _uiState.update { it.copy(isLoading = true, errorMessage = null, infoMessage = null) }

        viewModelScope.launch {
            repository.resendSignUpCode(current.pendingEmail)
                .onSuccess {
                    _uiState.update { it.copy(isLoading = false, infoMessage = "New code sent.") }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = AuthErrors.friendlyMessage(error, signingUp = true),
                        )
                    }
                }
        }
    }

    fun onNewPasswordChange(value: String) =
        _uiState.update { it.copy(newPassword = value, errorMessage = null) }

    /**
     * Step one of recovery: ask for a code by email.
     */
    fun sendPasswordReset() {
        val current = _uiState.value
        if (current.isLoading) return

        val email = current.email.trim()
        // A loose check only: "name" is rejected, but "a@" passes.
        if (email.isBlank() || !email.contains('@')) {
            _uiState.update { it.copy(errorMessage = "Enter the email you signed up with.") }
            return
        }

        _uiState.update { it.copy(isLoading = true, errorMessage = null, infoMessage = null) }

        viewModelScope.launch {
            // The result is ignored: the screen moves on to the code step either way.
            repository.sendPasswordResetCode(email)
            // The info text is worded as a maybe, since it appears whether or not the request
            // succeeded.
            _uiState.update {
                // The pendingEmail set here is the address resetPassword verifies the code
                // against; newPassword and code start empty.
                it.copy(
                    step = AuthStep.RESET,
                    isLoading = false,
                    code = "",
                    pendingEmail = email,
                    newPassword = "",
                    infoMessage = "If there is an account for $email, a code is on its way.",
                )
            }
        }
    }

    /** Step two: the six-digit code from the email, and the new password. */
    fun resetPassword() {
        val current = _uiState.value
        if (current.isLoading) return

        // Checks run in order with the code length first, so a short code and a short password
        // together show only the code message.
        if (current.code.length != CODE_LENGTH) {
            _uiState.update { it.copy(errorMessage = "Enter the 6-digit code from your email.") }
            return
        }
        if (current.newPassword.length < MIN_PASSWORD_LENGTH) {
            _uiState.update { it.copy(errorMessage = "Use at least 6 characters for the new password.") }
            return
        }

        _uiState.update { it.copy(isLoading = true, errorMessage = null, infoMessage = null) }

        viewModelScope.launch {
            // The new password is only set once the code has been accepted.
            repository.verifyRecoveryCode(current.pendingEmail, current.code)
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            code = "",
                            errorMessage = AuthErrors.friendlyMessage(error, signingUp = true),
                        )
                    }
                    // Leaves the coroutine, so updatePassword never runs after a rejected code.
                    return@launch
                }
            repository.updatePassword(current.newPassword)
                .onSuccess {
                    _uiState.update {
                        // All secrets are dropped on success; the step itself is left as RESET
                        // here.
                        it.copy(isLoading = false, password = "", code = "", newPassword = "")
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = AuthErrors.friendlyMessage(error, signingUp = true),
                        )
                    }
                }
        }
    }

    fun signInWithGoogle(context: Context) {
        if (_uiState.value.isLoading) return
        _uiState.update { it.copy(isLoading = true, errorMessage = null, infoMessage = null) }

        viewModelScope.launch {
            // elapsedRealtime is monotonic, so wall-clock changes do not throw off the 1500 ms
            // cancel test.
            val startedAt = SystemClock.elapsedRealtime()
            GoogleSignInClient(context)
                .requestCredential()
                .onSuccess { credential ->
                    repository.signInWithGoogle(credential.idToken, credential.rawNonce)
                        .onSuccess {
                            if (repository.isReturningAccount()) {
                                _returningSignIn.value = true
                            }
                            _uiState.update {
                                it.copy(isLoading = false, password = "")
                            }
                        }
                        .onFailure { error ->
                            _uiState.update {
                                it.copy(
                                    isLoading = false,
                                    errorMessage = AuthErrors.friendlyMessage(error, signingUp = false),
                                )
                            }
                        }
                }
                .onFailure { error ->
                    Log.e("Torrador", "google sign-in failed", error)
                    // First match wins. For a cancel with a blank detail, 400 ms after the start
                    // gives the could-not-open text, while 5000 ms gives null, so nothing is
                    // shown. A detail containing "reauth" in any case gets its own text, and any
                    // other detail is shown as it is.
                    val message = when {
                        error is GoogleSignInCancelled &&
                            error.detail?.contains("reauth", ignoreCase = true) == true ->
                            "Google couldn't sign you in with this account right now. Try again in a moment, or continue with email."

                        error is GoogleSignInCancelled &&
                            error.detail.isNullOrBlank() &&
                            SystemClock.elapsedRealtime() - startedAt < INSTANT_CANCEL_MS ->
                            "Google sign-in could not open. Try again, or use email instead."

                        error is GoogleSignInCancelled &&
                            error.detail.isNullOrBlank() ->
                            null

                        error is GoogleSignInCancelled ->
                            "Google could not complete the sign-in: ${error.detail}"

                        error is NoCredentialException ->
                            "No Google account on this device. Add one in Settings, and make sure this device has Google Play services."

                        else ->
                            AuthErrors.friendlyMessage(error, signingUp = false)
                    }
                    // isLoading is cleared on every failure path, and a null message also wipes
                    // any earlier error.
                    _uiState.update {
                        it.copy(isLoading = false, errorMessage = message)
                    }
                }
        }
    }

    /**
     * Unlike the other actions it has no isLoading guard and sets no loading state; only a failure
     * touches the form.
     */
    fun signOut() {
        viewModelScope.launch {
            repository.signOut().onFailure { error ->
                _uiState.update {
                    it.copy(errorMessage = AuthErrors.friendlyMessage(error, signingUp = false))
                }
            }
        }
    }

    /**
     * Returns the first problem found, or null when the form may be sent. Example: SIGN_UP with an
     * email filled in, password "12345" and a blank username reports the password and never
     * reaches the username check. Here the email is only checked for being blank.
     */
    private fun validate(state: AuthUiState): String? = when {
        state.email.isBlank() -> "Email is required."
        state.password.length < MIN_PASSWORD_LENGTH -> "Password must be at least 6 characters."
        state.step == AuthStep.SIGN_UP && state.username.isBlank() -> "Username is required."
        state.step == AuthStep.SIGN_UP && !state.acceptedGuidelines ->
            "Please accept the community guidelines to continue."
        else -> null
    }
}
