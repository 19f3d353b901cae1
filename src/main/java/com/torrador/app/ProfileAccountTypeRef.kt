/*
 * Adapts a ProfileViewModel into an AccountType callback that forwards each selected type to
 * onAccountTypeChange.
 */
package com.torrador.app

import com.torrador.app.profile.AccountType
import com.torrador.app.profile.ProfileViewModel

private class ProfileAccountTypeRef(
    private val vm: ProfileViewModel,
) : Function1<AccountType, Unit> {
    override fun invoke(type: AccountType) = vm.onAccountTypeChange(type)
}
