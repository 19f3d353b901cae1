package com.torrador.app.artist

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Launches all artist-page Realtime watchers on a [CoroutineScope]. */
internal class ArtistWatchLauncher(
    private val ownerUserId: String?,
    private val artistId: String,
    private val model: ArtistPageViewModel,
) {
    /**
     * Each watcher gets its own coroutine, so one that suspends indefinitely never blocks the
     * others. Cancelling scope stops them all.
     */
    fun launchWatchers(scope: CoroutineScope) {
        scope.launch { watchArtistProfile(artistId, model) }
        // Owner-specific watcher, only when the owner is known.
        val owner = ownerUserId
        if (owner != null) scope.launch { watchOwnerStats(owner, model, artistId) }
        scope.launch { watchArtistCounts(artistId, model) }
        // Summary refresh when the artist's profile row changes.
        scope.launch { ArtistSummaryWatcher(artistId, model).run() }
    }
}
