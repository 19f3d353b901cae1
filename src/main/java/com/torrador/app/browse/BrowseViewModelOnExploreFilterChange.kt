package com.torrador.app.browse

import kotlinx.coroutines.flow.update

/**
 * Loads the browse rails for the selected filter.
 *
 * Filter → data mapping:
 *   - ARTISTS:   top artists
 *   - SONGS:     latest songs + most-played top list
 *   - ALBUMS:    latest albums + top albums
 *   - PLAYLISTS: public playlists, then the playlist previews are refreshed
 *   - ALL, LISTENERS: nothing extra to fetch
 *
 * The explore loading flag is cleared afterwards in every case.
 */
internal suspend fun BrowseViewModel.onExploreFilterChange(next: SearchFilter) {
    when (next) {
        SearchFilter.ARTISTS -> {
            // Each fetch writes state only on success; on failure the rail keeps its previous
            // value.
            feedRepository.topArtists(limit = 40).onSuccess { artists ->
                _uiState.update { it.copy(topArtists = artists) }
            }
        }
        SearchFilter.SONGS -> {
            feedRepository.latestSongs().onSuccess { songs ->
                _uiState.update { it.copy(latestSongs = songs) }
            }
            // Runs even if the latest-songs fetch failed; the two calls run one after the other.
            feedRepository.mostPlayed(limit = 40).onSuccess { top ->
                _uiState.update { it.copy(mostPlayed = top) }
            }
        }
        SearchFilter.ALBUMS -> {
            albumRepository.latest(limit = 40).onSuccess { albums ->
                _uiState.update { it.copy(latestAlbums = albums) }
            }
            loadTopAlbums()
        }
        SearchFilter.PLAYLISTS -> {
            playlistRepository.publicPlaylists(limit = 40).onSuccess { playlists ->
                _uiState.update { it.copy(playlistPreviews = playlists) }
                // Runs only after public playlists loaded and were stored as previews.
                refreshPlaylistPreviews()
            }
        }
        SearchFilter.ALL, SearchFilter.LISTENERS -> Unit
    }
    // Reached for every filter, whether or not the fetches succeeded.
    _uiState.update { it.copy(isExploreLoading = false) }
}
