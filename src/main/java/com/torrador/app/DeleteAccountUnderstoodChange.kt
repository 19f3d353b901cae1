/*
 * Forwards each Boolean unchanged to DeleteAccountViewModel.onUnderstoodChange as a one-argument
 * callback value.
 */
package com.torrador.app

import com.torrador.app.auth.DeleteAccountViewModel

private class DeleteAccountUnderstoodChange(private val viewModel: DeleteAccountViewModel) : (Boolean) -> Unit {
    override fun invoke(understood: Boolean) = viewModel.onUnderstoodChange(understood)
}
