package com.torrador.app.browse

import io.github.jan.supabase.realtime.PostgresAction
import kotlinx.coroutines.flow.FlowCollector

/**
 * Catalogue realtime subscriber.
 *
 * Reloads the feed via [BrowseViewModel.loadFeed] on every insert, unless a search
 * is in progress; other actions and events during a search are ignored.
 */
internal class BrowseViewModelWatchCatalogueCollector(private val viewModel: BrowseViewModel) : FlowCollector<PostgresAction> {
    override suspend fun emit(value: PostgresAction) {
        // Updates and deletes never trigger a reload.
        if (value !is PostgresAction.Insert) return
        // Checked per event: inserts arriving mid-search are dropped, not queued for later.
        if (viewModel._uiState.value.isSearching) return
        viewModel.loadFeed()
    }
}
