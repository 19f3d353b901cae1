package com.torrador.app.song

import com.torrador.app.album.AlbumRepository
import com.torrador.app.profile.Spotlight

/**
 * The pinned song or release of a profile: [songId] wins over [albumId]; a failed or empty lookup
 * gives null.
 */
suspend fun resolveSpotlight(
    songId: String?,
    feedRepository: FeedRepository,
    albumId: String?,
    albumRepository: AlbumRepository,
): Spotlight? = when {
    songId != null -> feedRepository.songsByIds(listOf(songId)).getOrNull()?.firstOrNull()?.let { Spotlight.Track(it) }
    albumId != null -> albumRepository.byId(albumId).getOrNull()?.let { Spotlight.Release(it) }
    else -> null
}
