package com.torrador.app

import com.torrador.app.auth.AccountSwitcherViewModel
import com.torrador.app.auth.SavedAccount

/** Bound reference for removing a saved account. */
internal class AccountSwitcherForgetReference(private val viewModel: AccountSwitcherViewModel) : (SavedAccount) -> Unit {
    /**
     * Forwards the given account as-is, and holds the view model as long as this callback lives.
     */
    override fun invoke(account: SavedAccount) = viewModel.forget(account)
}
