/*
 * Resolves a song or album to spotlight and writes it, or null, into the UI state.
 */
package com.torrador.app.profile

import kotlinx.coroutines.flow.update

internal suspend fun ProfileViewModel.loadSpotlight(songId: String?, albumId: String?) {
    val spotlight: Spotlight? = when {
            // Song id takes priority; failed or empty lookups yield null.
            songId != null -> feedRepository.songsByIds(listOf(songId))
                .getOrNull()
                ?.firstOrNull()
                ?.let { Spotlight.Track(it) }
            albumId != null -> albumRepository.byId(albumId)
                .getOrNull()
                ?.let { Spotlight.Release(it) }
            else -> null
    }
    _uiState.update { it.copy(spotlight = spotlight) }
}
