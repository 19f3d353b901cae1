/*
 * Wraps a DeleteAccountViewModel as a (Boolean) -> Unit; each checkbox change goes straight to
 * onUnderstoodChange.
 */
package com.torrador.app

import com.torrador.app.auth.DeleteAccountViewModel

/** Bound reference for the confirmation checkbox. */
internal class DeleteAccountUnderstoodChangeReference(private val viewModel: DeleteAccountViewModel) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = viewModel.onUnderstoodChange(value)
}
