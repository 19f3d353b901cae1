/*
 * Binds one conversation summary to an open callback, giving a no-argument function that passes
 * the whole summary, not its id.
 */
package com.torrador.app.ui.messages

import com.torrador.app.messaging.ConversationSummary

private class ConversationOpenAction(
    private val onOpen: (ConversationSummary) -> Unit,
    private val summary: ConversationSummary,
) : () -> Unit {
    override fun invoke() {
        onOpen(summary)
    }
}
