package com.torrador.app.playlist

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Live updates for a playlist. Subscribes to two Supabase realtime
 * channels in the same scope, both filtered on `playlist_id`:
 *
 *  - `playlist_songs` — any change causes a full re-fetch of the song
 *    list while the same playlist is still open.
 *  - `playlist_collaborators` — any change reloads the collaborators
 *    while the same playlist is still open.
 */
internal fun PlaylistViewModel.watchChanges(
    scope: CoroutineScope,
    playlistId: String
) {
    // Each collect suspends until its flow ends, so the feeds need separate coroutines. In one
    // coroutine, collaborator updates would wait for the song feed to finish.
    scope.launch {
        collectSongChanges(playlistId)
    }
    scope.launch {
        collectCollaboratorChanges(playlistId)
    }
}
