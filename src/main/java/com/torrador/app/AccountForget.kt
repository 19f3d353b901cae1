/*
 * Wraps AccountSwitcherViewModel.forget as a function value, so callers can pass a one-account
 * callback.
 */
package com.torrador.app

import com.torrador.app.auth.AccountSwitcherViewModel
import com.torrador.app.auth.SavedAccount

private class AccountForget(private val viewModel: AccountSwitcherViewModel) : (SavedAccount) -> Unit {
    override fun invoke(account: SavedAccount) = viewModel.forget(account)
}
