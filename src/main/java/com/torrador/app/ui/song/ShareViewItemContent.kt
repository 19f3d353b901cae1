/*
 * Draws one lazy-list row: the conversation at index goes to ChatTarget with its send state.
 * Because sendingToId is shared, any send in progress disables every row.
 */
package com.torrador.app.ui.song

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.torrador.app.messaging.ConversationSummary

/**
 * A single share-sheet row: [ChatTarget] shows the conversation with its
 * avatar URL resolved via [avatarUrlFor].
 */
class ShareViewItemContent(
    private val items: List<ConversationSummary>,
    private val sendingToId: String?,
    private val sentChatIds: Set<String>,
    private val avatarUrlFor: (String) -> String?,
    private val onSend: (ConversationSummary) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int): Unit {
        var conversation: ConversationSummary = items[index]
        // Both flags are computed independently, so a row can be sending and sent at once.
        var isSending: Boolean = sendingToId == conversation.id
        var isSent: Boolean = sentChatIds.contains(conversation.id)
        // Rows are only clickable while no send is in progress.
        var canSend: Boolean = sendingToId == null
        // Keyed on onSend and the conversation so the click lambda stays the same object across
        // recompositions.
        val onClick: () -> Unit = remember(onSend, conversation) { { onSend(conversation) } }
        ChatTarget(
            conversation = conversation,
            avatarUrlFor = avatarUrlFor,
            isSending = isSending,
            isSent = isSent,
            enabled = canSend,
            onClick = onClick
        )
    }
}
