/*
 * Calls ChangePasswordViewModel.open each time it is invoked, as a no-argument callback.
 */
package com.torrador.app

import com.torrador.app.auth.ChangePasswordViewModel

private class ChangePasswordOpen(private val viewModel: ChangePasswordViewModel) : () -> Unit {
    override fun invoke() = viewModel.open()
}
