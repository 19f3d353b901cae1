package com.torrador.app.auth

data class AccountSwitcherUiState(
    val accounts: List<SavedAccount> = emptyList(),
    /** User id of the session currently active in the app, or null when signed out. */
    val currentUserId: String? = null,
    /** User id we're swapping to right now; non-null while a switch is in progress. */
    val switchingTo: String? = null,
    /**
     * User id of the account that was active when "Add another account" started, so the switcher
     * can offer it again; null otherwise.
     */
    val returnToUserId: String? = null,
    val errorMessage: String? = null,
) {
    /** Saved profiles other than the one currently signed in — the "switch to" list. */
    val others: List<SavedAccount> get() = accounts.filter { it.userId != currentUserId }

    val current: SavedAccount? get() = accounts.find { it.userId == currentUserId }

    /**
     * Only a switch in flight sets switchingTo.
     */
    val isBusy: Boolean get() = switchingTo != null

    /**
     * Falls back to the first saved account when returnToUserId is null or no longer saved; null
     * only when the list is empty.
     */
    val returnTo: SavedAccount? get() = accounts.find { it.userId == returnToUserId } ?: accounts.firstOrNull()
}
