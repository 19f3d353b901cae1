/*
 * Wraps a ChangePasswordViewModel as a (String) -> Unit, passing each new-password value to
 * onNewPasswordChange.
 */
package com.torrador.app

import com.torrador.app.auth.ChangePasswordViewModel

/** Bound reference for the new-password input. */
internal class ChangePasswordNewPasswordChangeReference(private val viewModel: ChangePasswordViewModel) : (String) -> Unit {
    override fun invoke(password: String) = viewModel.onNewPasswordChange(password)
}
