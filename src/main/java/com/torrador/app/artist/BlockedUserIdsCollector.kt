/*
 * Copies each emitted blocked-id set into the view model's UI state.
 */
package com.torrador.app.artist

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Collects the current blocked-user-id set into ArtistPageViewModel.uiState.blockedUserIds.
 */
internal class BlockedUserIdsCollector(
    private val viewModel: ArtistPageViewModel,
) : FlowCollector<Set<String>> {
    override suspend fun emit(value: Set<String>) {
        // Replaces the whole set; an empty emission clears it.
        viewModel._uiState.update { it.copy(blockedUserIds = value) }
    }
}
