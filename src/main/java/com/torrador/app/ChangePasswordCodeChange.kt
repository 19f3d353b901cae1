/*
 * Passes each code string straight to ChangePasswordViewModel.onCodeChange as a one-argument
 * callback.
 */
package com.torrador.app

import com.torrador.app.auth.ChangePasswordViewModel

private class ChangePasswordCodeChange(private val viewModel: ChangePasswordViewModel) : (String) -> Unit {
    override fun invoke(code: String) = viewModel.onCodeChange(code)
}
