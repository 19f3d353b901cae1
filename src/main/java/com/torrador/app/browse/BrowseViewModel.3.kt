/*
 * Keeps the browse screen's state in one StateFlow that the UI observes, filling it from the feed,
 * album and genre-art repositories. Discovery sections load one after another in a single
 * coroutine, each success copying its part into the state, while presave toggles change the state
 * first and call the album repository afterwards.
 */
package com.torrador.app.browse

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.album.AlbumRepository
import com.torrador.app.song.FeedRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class BrowseViewModel(
    private val feedRepository: FeedRepository = FeedRepository(),
    private val albumRepository: AlbumRepository = AlbumRepository(),
    private val genreArtRepository: GenreArtRepository = GenreArtRepository(),
) : ViewModel() {

    /**
     * Only this view model writes the state; uiState exposes the same flow read-only.
     */
    private val _uiState = MutableStateFlow(BrowseUiState())
    val uiState: StateFlow<BrowseUiState> = _uiState

    /**
     * While null, togglePresave returns without changing anything.
     */
    private var userId: String? = null

    fun togglePresave(albumId: String) {
        val userId = userId ?: return
        // Membership is read once, before the update, so the state change and the repository call
        // agree: an album in the set is removed and unpresaved, otherwise added and presaved.
        val isPresaved = albumId in _uiState.value.presavedAlbumIds
        _uiState.update { state ->
            state.copy(
                presavedAlbumIds = if (isPresaved) state.presavedAlbumIds - albumId
                else state.presavedAlbumIds + albumId
            )
        }
        // The set has already changed, so the UI shows the toggle before this call runs.
        viewModelScope.launch {
            if (isPresaved) {
                albumRepository.removePresave(userId, albumId)
            } else {
                albumRepository.presave(userId, albumId)
            }
        }
    }

    private fun loadDiscoverySections() {
        viewModelScope.launch {
            // Each section is best-effort: a failed query leaves its state unchanged.
            genreArtRepository.all().onSuccess { images ->
                _uiState.update { it.copy(genreImages = images) }
            }
            // Each query starts only after the previous one has finished.
            feedRepository.mostPlayed().onSuccess { songs ->
                _uiState.update { it.copy(mostPlayed = songs) }
            }
            feedRepository.topArtists().onSuccess { artists ->
                _uiState.update {
                    // Only artists with at least one follower are shown.
                    it.copy(topArtists = artists.filter { artist -> artist.followerCount > 0L })
                }
            }
            feedRepository.featuredCandidates().onSuccess { candidates ->
                val featured = FeaturedRotation.pick(candidates, _uiState.value.sessionSeed + 1L)
                _uiState.update { it.copy(featuredAlbum = featured) }
            }
            albumRepository.latest().onSuccess { albums ->
                _uiState.update { it.copy(latestAlbums = albums) }
            }
            feedRepository.topSongsThisWeek().onSuccess { chart ->
                _uiState.update {
                    // All three chart lists are set in one update, so observers never see songs
                    // from one chart with another chart's plays or ranks.
                    it.copy(
                        topSongs = chart.songs,
                        topSongsPlays = chart.plays,
                        topSongsRanks = chart.previousRanks,
                    )
                }
            }
            loadPlaylistShelf()
        }
    }

}
