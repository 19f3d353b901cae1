package com.torrador.app.social

/**
 * Starts in loading state; busyId holds at most one account.
 */
data class BlockedAccountsUiState(
    val accounts: List<BlockedAccount> = emptyList(),
    /** user_id cuyos bloqueos ya se levantaron. */
    val unblockedIds: Set<String> = emptySet(),
    val busyId: String? = null,
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
)
