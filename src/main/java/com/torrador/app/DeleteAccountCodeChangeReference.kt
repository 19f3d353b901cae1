/*
 * A (String) -> Unit that passes each code string it receives to
 * DeleteAccountViewModel.onCodeChange.
 */
package com.torrador.app

import com.torrador.app.auth.DeleteAccountViewModel

internal class DeleteAccountCodeChangeReference(private val viewModel: DeleteAccountViewModel) : (String) -> Unit {
    override fun invoke(code: String) = viewModel.onCodeChange(code)
}
