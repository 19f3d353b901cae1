package com.torrador.app.artist

import io.github.jan.supabase.realtime.PostgresAction
import kotlinx.coroutines.flow.FlowCollector

/**
 * Reload the whole catalogue on any change event, as long as the page still shows the same
 * artist.
 */
internal class CatalogueReloadCollector(
    private val viewModel: ArtistPageViewModel,
    private val artistId: String,
) : FlowCollector<PostgresAction> {
    override suspend fun emit(action: PostgresAction) {
        if (viewModel.artistId != artistId) return // page changed
        // The action's contents are unused; every event, whatever its table or kind, causes one
        // full reload.
        viewModel.reloadCatalogue(artistId)
    }
}
