package com.torrador.app

import com.torrador.app.auth.ChangePasswordViewModel

/** Bound reference for the verification-code input. */
internal class ChangePasswordCodeChangeReference(private val viewModel: ChangePasswordViewModel) : (String) -> Unit {
    /**
     * The whole input text is forwarded unchanged, with no trimming in this class.
     */
    override fun invoke(code: String) = viewModel.onCodeChange(code)
}
