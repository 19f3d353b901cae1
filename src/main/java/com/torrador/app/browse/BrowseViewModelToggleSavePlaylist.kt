package com.torrador.app.browse

import kotlinx.coroutines.flow.update

/**
 * Saves or unsaves a playlist bookmark.
 * On failure the change to [BrowseUiState.savedPlaylistIds] is rolled back.
 */
internal suspend fun BrowseViewModel.toggleSavePlaylist(wasSaved: Boolean, userId: String, playlistId: String) {
    val result = when {
        wasSaved -> playlistSaves.unsave(userId, playlistId)
        else -> playlistSaves.save(userId, playlistId)
    }
    // On success nothing changes here; the bookmark state was set before the call.
    if (result.isFailure) {
        _uiState.update { state ->
            state.copy(
                savedPlaylistIds = when {
                    // Put back an id whose unsave failed, remove one whose save failed.
                    wasSaved -> state.savedPlaylistIds + playlistId
                    else -> state.savedPlaylistIds - playlistId
                },
            )
        }
    }
}
