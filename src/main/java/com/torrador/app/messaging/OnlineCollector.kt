/*
 * Sets the chat's online flag each time a set of ids arrives: true only when the other person's id
 * is in it.
 */
package com.torrador.app.messaging

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class OnlineCollector(private val viewModel: ChatViewModel) : FlowCollector<Set<String>> {
    override suspend fun emit(value: Set<String>) {
        with(viewModel) {
            _uiState.update { s -> s.copy(isOnline = s.other?.id in value) }
        }
    }
}
