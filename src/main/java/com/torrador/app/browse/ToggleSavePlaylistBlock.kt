/*
 * Persists a playlist save toggle through model.playlistSaves and, on failure, reverses that
 * toggle in savedPlaylistIds.
 */
package com.torrador.app.browse

import kotlinx.coroutines.flow.update

/**
 * Writes a playlist save toggle. If the write fails, the change to
 * savedPlaylistIds is rolled back (failure is silent & non-blocking).
 */
suspend fun toggleSavePlaylistBlock(model: BrowseViewModel, wasSaved: Boolean, userId: String, playlistId: String) {
    // wasSaved selects the inverse write: a saved playlist is unsaved, otherwise saved.
    val result = if (wasSaved) model.playlistSaves.unsave(userId, playlistId)
    else model.playlistSaves.save(userId, playlistId)
    if (result.isFailure) {
        model._uiState.update {
            // If wasSaved, the id goes back in; otherwise it is taken back out.
            it.copy(savedPlaylistIds = if (wasSaved) it.savedPlaylistIds + playlistId else it.savedPlaylistIds - playlistId)
        }
    }
}
