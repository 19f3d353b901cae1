/*
 * Binds one conversation summary to an accept callback, giving a no-argument function that passes
 * only the summary's id.
 */
package com.torrador.app.ui.messages

import com.torrador.app.messaging.ConversationSummary

private class ConversationAcceptAction(
    private val onAccept: (String) -> Unit,
    private val summary: ConversationSummary,
) : () -> Unit {
    override fun invoke() {
        onAccept(summary.id)
    }
}
