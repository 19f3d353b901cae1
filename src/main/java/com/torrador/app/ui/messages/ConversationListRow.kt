/*
 * Turns one conversation summary into a ConversationRow call, binding that summary into the open
 * and hold callbacks and looking up the other participant's active time by id. Accept and decline
 * handlers are passed only when isRequests is true; otherwise they are null.
 */
package com.torrador.app.ui.messages

import androidx.compose.runtime.Composable
import com.torrador.app.messaging.ConversationSummary

private class ConversationListRow(
    private val summary: ConversationSummary,
    private val viewerId: String,
    private val avatarUrlFor: (String) -> String,
    private val onOpen: (ConversationSummary) -> Unit,
    private val onHold: (ConversationSummary, Int, Int) -> Unit,
    private val isPinned: Boolean,
    private val activeAt: Map<String, String>,
    private val isRequests: Boolean,
    private val onAccept: (String) -> Unit,
    private val onDecline: (String) -> Unit,
) {
    @Composable
    operator fun invoke() {
        // Null when the summary has no other participant or activeAt has no entry for their id.
        val activeTime = summary.other?.id?.let { activeAt[it] }
        ConversationRow(summary, viewerId, avatarUrlFor,
            onOpen = { onOpen(summary) },
            onHold = { x, y -> onHold(summary, x, y) },
            isPinned = isPinned, activeTime = activeTime,
            onAccept = if (isRequests) ({ onAccept(summary.id) }) else null,
            onDecline = if (isRequests) ({ onDecline(summary.id) }) else null)
    }
}
