package com.torrador.app.artist

import com.torrador.app.data.remote.RealtimeService
import io.github.jan.supabase.realtime.PostgresAction
import kotlinx.coroutines.flow.Flow

/** Subscribes to artist_profiles changes for this artist and refetches the summary on any signal. */
internal class ArtistSummaryWatcher(
    private val artistId: String,
    private val model: ArtistPageViewModel,
) {
    suspend fun run() {
        val events: Flow<PostgresAction> =
            RealtimeService.changes("artist_profiles", "id", artistId)
        // Suspends while the flow keeps emitting. Cancelling the launching scope ends collection
        // and this call.
        events.collect(ArtistSummaryCollector(model, artistId))
    }
}
