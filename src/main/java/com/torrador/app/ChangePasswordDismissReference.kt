package com.torrador.app

import com.torrador.app.auth.ChangePasswordViewModel

/** Bound reference for dismissing the change-password dialog. */
internal class ChangePasswordDismissReference(private val viewModel: ChangePasswordViewModel) : () -> Unit {
    /**
     * Takes no arguments, so it fits any plain `() -> Unit` callback.
     */
    override fun invoke() = viewModel.dismiss()
}
