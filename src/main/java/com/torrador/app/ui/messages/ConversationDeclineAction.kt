/*
 * Binds one conversation summary to a decline callback, giving a no-argument function that passes
 * only the summary's id.
 */
package com.torrador.app.ui.messages

import com.torrador.app.messaging.ConversationSummary

private class ConversationDeclineAction(
    private val onDecline: (String) -> Unit,
    private val summary: ConversationSummary,
) : () -> Unit {
    override fun invoke() {
        onDecline(summary.id)
    }
}
