/*
 * Applies realtime message inserts, updates and deletes for one conversation to the chat view
 * model's state. An event is dropped when the screen now shows another conversation or when its
 * record won't decode as a Message. Inserts go to onMessageArrived, while updates and deletes edit
 * the list by id.
 */
package com.torrador.app.messaging

import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.decodeOldRecord
import io.github.jan.supabase.realtime.decodeRecord

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class MessageChangeCollector(
    private val viewModel: ChatViewModel,
    val conversationId: String,
    private val scope: CoroutineScope,
) : FlowCollector<PostgresAction> {
    override suspend fun emit(action: PostgresAction) {
        with(viewModel) {
            // Ignore changes that arrive after the screen switched conversations.
            if (_uiState.value.conversationId != conversationId) return
            when (action) {
                is PostgresAction.Insert -> {
                    val row = runCatching { action.decodeRecord<Message>() }.getOrNull() ?: return
                    onMessageArrived(conversationId, row)
                }

                is PostgresAction.Update -> {
                    // An updated message whose id is not already in the list changes nothing; it
                    // is not appended.
                    val row = runCatching { action.decodeRecord<Message>() }.getOrNull() ?: return
                    _uiState.update { s ->
                        s.copy(messages = s.messages.map { if (it.id == row.id) row else it })
                    }
                }

                is PostgresAction.Delete -> {
                    // Deletes decode the old record, the row as it was before removal, to get the
                    // id to drop.
                    val row = runCatching { action.decodeOldRecord<Message>() }.getOrNull() ?: return
                    _uiState.update { s ->
                        s.copy(messages = s.messages.filter { it.id != row.id })
                    }
                }

                else -> {}
            }
        }
    }
}
