package com.torrador.app.artist

import io.github.jan.supabase.realtime.PostgresAction
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/** Pushes the re-fetched artist summary into the model's UI state for each Realtime event on the artist's row. */
internal class ArtistSummaryCollector(
    private val model: ArtistPageViewModel,
    private val artistId: String,
) : FlowCollector<PostgresAction> {

    override suspend fun emit(action: PostgresAction) {
        // Ignore events once the page shows a different artist.
        if (model.artistId != artistId) return
        // Fetch failures are ignored, so the page keeps the last profile shown until a later event
        // fetches successfully.
        model.feedRepository.artistById(artistId).onSuccess { profile ->
            model._uiState.update { st -> st.copy(profile = profile) }
        }
    }
}
