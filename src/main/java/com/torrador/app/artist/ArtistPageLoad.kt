package com.torrador.app.artist

import com.torrador.app.listen.ListenPlatforms
import com.torrador.app.song.SongWithArtist
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Launches the artist page's secondary loads in parallel: the owner detail (only when there's an
 *  [ownerId]), the "Also on" platform links, the guest albums (see [loadGuestAlbums]) and the
 *  mutual followers (see [loadMutualFollowers]). */
internal fun ArtistPageViewModel.loadArtistDetails(
    scope: CoroutineScope,
    ownerId: String?,
    artistId: String,
    songs: Result<List<SongWithArtist>>,
    userId: String?,
) {
    // Without an owner there is no owner detail to fetch; the other loads still run.
    if (ownerId != null) {
        // Each load gets its own coroutine, so a slow one doesn't hold up the rest.
        scope.launch { loadOwnerDetail(ownerId) }
    }
    // "Also on" chips; [ListenPlatforms.tidy] prepares the raw links for display.
    scope.launch {
        val rawLinks = alsoOnRepository.forArtist(artistId)
        _uiState.update { it.copy(listenLinks = ListenPlatforms.tidy(rawLinks)) }
    }
    scope.launch {
        // A failed song load counts as no songs, so guest albums still load.
        loadGuestAlbums(artistId, songs.getOrDefault(emptyList()))
    }
    scope.launch {
        // True only when the signed-in user owns this artist.
        val includeOwner = ownerId != null && ownerId == userId
        loadMutualFollowers(artistId, includeOwner)
    }
}
