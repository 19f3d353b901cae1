/*
 * Draws one conversation row as a ChatTarget, with its state taken from whichever chat is
 * currently being sent to.
 */
package com.torrador.app.ui.song

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.torrador.app.messaging.ConversationSummary

@Composable
private fun LazyItemScope.ShareViewItem(
    index: Int,
    items: List<Any?>,
    sendingToId: String?,
    sentChatIds: Set<String>,
    avatarUrlFor: (String) -> String,
    onSend: (ConversationSummary) -> Unit,
) {
    // Throws if the item at index isn't a ConversationSummary.
    val summary = items[index] as ConversationSummary
    // While any send is running, every row is disabled; the click lambda is remembered per onSend
    // and summary.
    ChatTarget(
        summary = summary,
        isSending = sendingToId == summary.id,
        isSent = summary.id in sentChatIds,
        enabled = sendingToId == null,
        avatarUrlFor = avatarUrlFor,
        onClick = remember(onSend, summary) { { onSend(summary) } },
    )
}
