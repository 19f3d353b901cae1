package com.torrador.app.auth

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.data.remote.ErrorMessages
import io.github.jan.supabase.auth.exception.AuthRestException
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Backs the switcher: seeds the saved-accounts list, mirrors it into [uiState], and performs
 * swaps via the stored refresh token.
 *
 * "Add another account" clears the local session through [AuthRepository.clearLocalSession] and
 * sets [AccountSwitcherUiState.returnToUserId] to the account that was active. The refresh token
 * is kept in [AccountStore], so the profile survives and switching back stays possible.
 */
class AccountSwitcherViewModel(
    private val repository: AuthRepository = AuthRepository(),
) : ViewModel() {

    private val _uiState = MutableStateFlow(AccountSwitcherUiState())
    val uiState: StateFlow<AccountSwitcherUiState> = _uiState.asStateFlow()

    private var store: AccountStore? = null

    /** Call on entry to the switcher with the signed-in user id. */
    fun attach(context: Context, currentUserId: String?) {
        // The store and its collector are created on the first attach only, so later calls reuse
        // them and never start a second collector.
        val accountStore = store ?: AccountStore(context).also { created ->
            store = created
            // Mirror the persisted list into the UI so add/forget/switch updates reflect live.
            viewModelScope.launch {
                created.accounts.collect { list -> _uiState.update { it.copy(accounts = list) } }
            }
        }
        _uiState.update { it.copy(currentUserId = currentUserId) }
        // Make sure the active session is in the multi-account list too.
        val session = repository.currentSession
        if (session != null && currentUserId != null) {
            val existing = accountStore.find(currentUserId)
            // The session carries only the email and token, so the saved username and avatar are
            // kept. The session email wins over the stored one.
            accountStore.remember(
                SavedAccount(
                    userId = currentUserId,
                    email = session.user?.email ?: existing?.email,
                    username = existing?.username,
                    avatarPath = existing?.avatarPath,
                    refreshToken = session.refreshToken,
                ),
            )
        }
    }

    /** Update the stored display profile of the given account. */
    fun describeCurrent(userId: String, username: String?, avatarPath: String?) {
        store?.describe(userId, username, avatarPath)
    }

    /** Swap to another saved account. */
    fun switchTo(account: SavedAccount, onSwitched: () -> Unit) {
        // Ignores taps while a switch is running, so two swaps can't race on the session.
        if (_uiState.value.isBusy) return
        val accountStore = store ?: return
        // Persist the current session's (possibly rotated) token before it's replaced in memory.
        rememberCurrentToken()
        // Set before the coroutine starts, so isBusy blocks a second call straight away.
        _uiState.update { it.copy(switchingTo = account.userId, errorMessage = null) }
        viewModelScope.launch {
            repository.switchToAccount(account.refreshToken)
                .onSuccess { session ->
                    // Store the session's email when known, along with the new token.
                    accountStore.remember(
                        account.copy(email = session.user?.email ?: account.email,
                            refreshToken = session.refreshToken),
                    )
                    // Clearing returnToUserId here means a later returnTo falls back to the first
                    // saved account.
                    _uiState.update {
                        it.copy(currentUserId = account.userId, switchingTo = null, returnToUserId = null)
                    }
                    onSwitched()
                }
                .onFailure { e ->
                    // A token the auth server refused is unusable — drop it so it isn't offered again;
                    // offline or on a server fault (5xx) it is kept for the next try. Either way, explain.
                    if (e is AuthRestException && e.statusCode < 500) accountStore.forget(account.userId)
                    // currentUserId is left alone, so the previous session stays current in the UI
                    // after a failed swap.
                    _uiState.update {
                        it.copy(
                            switchingTo = null,
                            errorMessage = ErrorMessages.friendly(e, "That account needs signing into again."),
                        )
                    }
                }
        }
    }

    /**
     * Start adding another account: remember who was active, then clear the local session.
     * [onCleared] fires only after that has finished.
     */
    fun addAnotherAccount(onCleared: () -> Unit) {
        if (_uiState.value.isBusy) return
        // Keep the refresh token currently active so switching back stays possible.
        rememberCurrentToken()
        viewModelScope.launch {
            // Read before the session is cleared, because the next update nulls currentUserId.
            val returningTo = _uiState.value.currentUserId
            repository.clearLocalSession()
            _uiState.update { it.copy(currentUserId = null, returnToUserId = returningTo) }
            onCleared()
        }
    }

    fun forget(account: SavedAccount) {
        if (account.userId == _uiState.value.currentUserId) return // never forget the live session
        store?.forget(account.userId)
    }

    /** Drop the error message once the user has acknowledged it. */
    fun clearError() {
        _uiState.update { it.copy(errorMessage = null) }
    }

    /**
     * Remove the *current* account from the multi-account store only; the live session is left
     * untouched.
     */
    fun forgetCurrent() {
        // No-op when signed out; the live session itself is not touched.
        val id = _uiState.value.currentUserId ?: return
        store?.forget(id)
    }

    /** Persist the active session's refresh token before it's replaced in memory. */
    private fun rememberCurrentToken() {
        val accountStore = store ?: return
        // Any missing piece (store, session or user id) skips the save without an error.
        val session = repository.currentSession ?: return
        val uid = _uiState.value.currentUserId ?: return
        accountStore.updateToken(uid, session.refreshToken)
    }
}
