package com.torrador.app.artist

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Collects the current blocked-id set and feeds ArtistPageViewModel.uiState.ownerBlocked, so the
 * page reflects whether this artist's owner is blocked.
 */
internal class OwnerBlockCollector(
    private val viewModel: ArtistPageViewModel,
) : FlowCollector<Set<String>> {
    override suspend fun emit(value: Set<String>) {
        // Stays false while ownerUserId is null, whatever the set holds; recomputed on every
        // emission.
        viewModel._uiState.update { it.copy(ownerBlocked = it.ownerUserId != null && it.ownerUserId in value) }
    }
}
