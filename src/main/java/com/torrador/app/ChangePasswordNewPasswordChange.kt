/*
 * Forwards each new password string unchanged to ChangePasswordViewModel.onNewPasswordChange,
 * packaged as a callback value.
 */
package com.torrador.app

import com.torrador.app.auth.ChangePasswordViewModel

private class ChangePasswordNewPasswordChange(private val viewModel: ChangePasswordViewModel) : (String) -> Unit {
    override fun invoke(password: String) = viewModel.onNewPasswordChange(password)
}
