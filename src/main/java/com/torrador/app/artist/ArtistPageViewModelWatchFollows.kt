package com.torrador.app.artist

import com.torrador.app.data.remote.RealtimeService

/**
 * Subscribe to the follows rows for THIS page's artist and re-read the count on change.
 */
internal suspend fun ArtistPageViewModel.watchFollows(artistId: String) {
    // Suspends while collecting; each change triggers a fresh count read.
    RealtimeService
        .changes("follows", "artist_id", artistId)
        .collect(FollowCountCollector(this, artistId))
}
