/*
 * Sends a save or unsave request for a playlist, where wasSaved is the state before the toggle,
 * and changes the UI state only when the request fails.
 */
package com.torrador.app.playlist

import kotlin.ranges.coerceAtLeast
import kotlinx.coroutines.flow.update

internal suspend fun PlaylistViewModel.toggleSave(wasSaved: Boolean, userId: String, playlistId: String) {
    val result =
        if (wasSaved) {
            playlistSaves.unsave(userId, playlistId)
        } else {
            playlistSaves.save(userId, playlistId)
        }
    // Roll back the optimistic saved state and count when the request fails.
    if (result.isFailure) {
        _uiState.update {
            it.copy(
                isSaved = wasSaved,
                saveCount = (it.saveCount + if (wasSaved) 1L else -1L).coerceAtLeast(0L),
            )
        }
    }
}
