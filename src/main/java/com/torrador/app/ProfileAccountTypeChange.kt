/*
 * Wraps a ProfileViewModel as a callback that forwards each selected AccountType to
 * onAccountTypeChange and returns nothing.
 */
package com.torrador.app

import com.torrador.app.profile.AccountType
import com.torrador.app.profile.ProfileViewModel

private class ProfileAccountTypeChange(
    private val viewModel: ProfileViewModel,
) : (AccountType) -> Unit {
    override fun invoke(accountType: AccountType) {
        viewModel.onAccountTypeChange(accountType)
    }
}
