package com.torrador.app.artist

import com.torrador.app.data.remote.RealtimeService
import kotlinx.coroutines.flow.merge

/**
 * Subscribe to the songs and albums rows for THIS page's artist and reload the catalogue on
 * a change from either table.
 */
internal suspend fun ArtistPageViewModel.watchCatalogue(artistId: String) {
    // Both subscriptions run concurrently into one collector, so each event from either table
    // reloads once.
    merge(
        RealtimeService.changes("songs", "artist_id", artistId),
        RealtimeService.changes("albums", "artist_id", artistId),
    ).collect(CatalogueReloadCollector(this, artistId))
}
