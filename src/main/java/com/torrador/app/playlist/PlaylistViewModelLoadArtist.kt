/*
 * Looks up the owner's artist record and stores its id; a failed or null lookup changes nothing.
 */
package com.torrador.app.playlist

import kotlinx.coroutines.flow.update

internal suspend fun PlaylistViewModel.loadArtist(ownerId: String) {
    val artist = feedRepository.artistByUserId(ownerId).getOrNull() ?: return
    _uiState.update { it.copy(ownerArtistId = artist.id) }
}
