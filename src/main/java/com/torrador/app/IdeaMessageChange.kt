/*
 * Wraps an IdeaViewModel as a callback that forwards each message string to onMessageChange.
 */
package com.torrador.app

import com.torrador.app.feedback.IdeaViewModel

private class IdeaMessageChange(
    private val viewModel: IdeaViewModel,
) : (String) -> Unit {
    override fun invoke(message: String) {
        viewModel.onMessageChange(message)
    }
}
