/*
 * Loads the viewer's blocked accounts into a single state flow and lets each row flip between
 * blocked and unblocked through the repository. The rows stay listed after unblocking, and
 * `unblockedIds` records which ones are currently unblocked. `busyId` allows only one toggle
 * request at a time.
 */
package com.torrador.app.social

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.data.remote.ErrorMessages
import com.torrador.app.data.storage.ImageStorage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Backs the blocked-accounts screen: loads the viewer's blocked accounts and lets each row be
 * unblocked or blocked again.
 */
class BlockedAccountsViewModel(
    private val avatarStorage: ImageStorage = ImageStorage("avatars"),
    private val blocks: BlockRepository = BlockRepository(),
) : ViewModel() {
    private val _uiState = MutableStateFlow(BlockedAccountsUiState())
    val uiState = _uiState.asStateFlow()

    fun open() {
        // Replaces any previous state before fetching, so reopening drops earlier unblock marks
        // and errors.
        _uiState.value = BlockedAccountsUiState()
        viewModelScope.launch {
            blocks.blockedAccounts()
                .onSuccess { accounts -> _uiState.update { it.copy(accounts = accounts, isLoading = false) } }
                .onFailure { err ->
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = ErrorMessages.friendly(err, "Couldn't load your blocked accounts."),
                        )
                    }
                }
        }
    }

    fun avatarUrl(path: String) = avatarStorage.publicUrl(path)

    /** Unblock a listed account, or re-block one already unblocked — undo cuts both ways. */
    fun toggle(account: BlockedAccount) {
        // A second toggle while another request is pending is ignored, not queued.
        if (_uiState.value.busyId != null) return
        // Still blocked means not in `unblockedIds`, so this unblocks; after unblocking "u1", "u1"
        // is in the set and the next toggle re-blocks it.
        val willUnblock = account.userId !in _uiState.value.unblockedIds
        // `busyId` is set before launching, so a rapid second call already sees it.
        _uiState.update { it.copy(busyId = account.userId) }
        viewModelScope.launch {
            val result = if (willUnblock) blocks.unblock(account.userId)
            else blocks.block(account.userId)
            result
                .onSuccess {
                    _uiState.update {
                        it.copy(
                            unblockedIds = if (willUnblock) it.unblockedIds + account.userId
                            else it.unblockedIds - account.userId,
                            busyId = null,
                        )
                    }
                    // The notice is shown only after the repository call succeeds.
                    BlockNotices.show(if (willUnblock) "Unblocked ${account.name}" else "Blocked ${account.name}")
                }
                .onFailure { err ->
                    _uiState.update { it.copy(busyId = null) }
                    BlockNotices.show(ErrorMessages.friendly(err, "That didn't work. Try again."), true)
                }
        }
    }
}
