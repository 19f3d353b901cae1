/*
 * Binds one conversation summary to a hold callback, giving a two-Int function.
 */
package com.torrador.app.ui.messages

import com.torrador.app.messaging.ConversationSummary

private class ConversationHoldAction(
    private val onHold: (ConversationSummary, Int, Int) -> Unit,
    private val summary: ConversationSummary,
) : (Int, Int) -> Unit {
    /**
     * Both Int arguments go through unchanged and in order, after the summary.
     */
    override fun invoke(p1: Int, p2: Int) {
        onHold(summary, p1, p2)
    }
}
