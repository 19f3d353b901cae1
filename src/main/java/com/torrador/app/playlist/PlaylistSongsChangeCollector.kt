/*
 * Turns each realtime song change into a full song reload for one playlist.
 */
package com.torrador.app.playlist

import io.github.jan.supabase.realtime.PostgresAction
import kotlinx.coroutines.flow.FlowCollector

class PlaylistSongsChangeCollector internal constructor(
    private val viewModel: PlaylistViewModel,
    private val playlistId: String
) : FlowCollector<PostgresAction> {
    override suspend fun emit(value: PostgresAction) {
        // The event value is unused, and this check drops events arriving after another playlist
        // was opened.
        if (viewModel.playlistId == playlistId) {
            viewModel.reloadSongs()
        }
    }
}
