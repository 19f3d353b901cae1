/*
 * Suspends while collecting playlist_songs changes for one playlist, reloading songs on each
 * event.
 */
package com.torrador.app.playlist

import com.torrador.app.data.remote.RealtimeService

internal suspend fun PlaylistViewModel.collectSongChanges(
    playlistId: String
) {
    // This never returns until the flow ends or the caller is cancelled.
    RealtimeService
        .changes("playlist_songs", "playlist_id", playlistId)
        .collect(PlaylistSongsChangeCollector(this, playlistId))
}
