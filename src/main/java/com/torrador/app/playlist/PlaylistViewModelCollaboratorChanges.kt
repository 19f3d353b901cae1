/*
 * Suspends while collecting playlist_collaborators changes for one playlist, reloading
 * collaborators on each event.
 */
package com.torrador.app.playlist

import com.torrador.app.data.remote.RealtimeService

internal suspend fun PlaylistViewModel.collectCollaboratorChanges(
    playlistId: String
) {
    // Collection returns only when the flow completes or the calling coroutine is cancelled.
    RealtimeService
        .changes("playlist_collaborators", "playlist_id", playlistId)
        .collect(PlaylistCollaboratorsChangeCollector(this, playlistId))
}
