/*
 * Copies the owner's profile username and avatar path into the UI state; a failed or null lookup
 * leaves both unchanged.
 */
package com.torrador.app.playlist

import kotlinx.coroutines.flow.update

internal suspend fun PlaylistViewModel.loadProfile(ownerId: String) {
    val profile = profileRepository.getProfile(ownerId).getOrNull() ?: return
    _uiState.update {
        it.copy(
            ownerName = profile.username,
            ownerAvatarPath = profile.avatarPath,
        )
    }
}
