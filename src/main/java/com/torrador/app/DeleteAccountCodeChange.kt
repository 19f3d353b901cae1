/*
 * Passes each code string straight to DeleteAccountViewModel.onCodeChange as a one-argument
 * callback.
 */
package com.torrador.app

import com.torrador.app.auth.DeleteAccountViewModel

private class DeleteAccountCodeChange(private val viewModel: DeleteAccountViewModel) : (String) -> Unit {
    override fun invoke(code: String) = viewModel.onCodeChange(code)
}
