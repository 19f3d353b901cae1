/*
 * Wraps an IdeaViewModel as a no-argument action that calls send.
 */
package com.torrador.app

import com.torrador.app.feedback.IdeaViewModel

private class IdeaSend(
    private val viewModel: IdeaViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.send()
    }
}
