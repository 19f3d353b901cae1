package com.torrador.app

import com.torrador.app.auth.ChangePasswordViewModel

/** Bound reference into the view model for button callbacks. */
internal class ChangePasswordOpenReference(private val viewModel: ChangePasswordViewModel) : () -> Unit {
    /**
     * Every invocation reaches `open`, and repeat calls are not filtered in this class.
     */
    override fun invoke() = viewModel.open()
}
