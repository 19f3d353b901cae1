/*
 * Keeps the Browse screen's state in one MutableStateFlow of BrowseUiState, which each loader
 * changes from a coroutine in viewModelScope through update and copy, so results arriving in any
 * order merge instead of overwriting each other. Loaders that need a user return at once when
 * userId is null. Saving a playlist flips local state first and reverts it if the server call
 * fails. Playlist previews are fetched only for ids not already cached.
 */
package com.torrador.app.browse

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.data.remote.ErrorMessages
import com.torrador.app.playlist.PlaylistRepository
import com.torrador.app.playlist.PlaylistSaveRepository
import com.torrador.app.social.LikeStore
import com.torrador.app.song.FeedRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class BrowseViewModel(
    private var userId: String?,
    private val feedRepository: FeedRepository,
    private val playlistRepository: PlaylistRepository,
    private val playlistSaves: PlaylistSaveRepository,
    private val recommendationEngine: RecommendationEngine,
) : ViewModel() {

    private val _uiState = MutableStateFlow(BrowseUiState())

    /** (Re)fetch metadata for playlists referenced anywhere on Browse and not in the cache. */
    private fun refreshPlaylistPreviews() {
        viewModelScope.launch {
            // The state is read when the coroutine runs, so ids added after that are left for the
            // next call.
            val current = _uiState.value
            // Ids from all four sections are merged, deduplicated and checked against the cache,
            // so a playlist listed in both featured and popular is requested once.
            val ids = (current.officialPlaylists + current.featuredPlaylists +
                current.popularPlaylists + current.explorePlaylists)
                .map { it.id }
                .distinct()
                .filter { it !in current.playlistPreviews }
            if (ids.isEmpty()) return@launch
            // Fetched previews are added to the existing map; on failure nothing changes, so those
            // ids are requested again on the next call.
            playlistRepository.previews(ids).onSuccess { fetched ->
                _uiState.update { it.copy(playlistPreviews = it.playlistPreviews + fetched) }
            }
        }
    }

    private fun loadSavedPlaylists(userId: String) {
        viewModelScope.launch {
            // A successful load replaces the whole saved set; a failure keeps the current one.
            playlistSaves.savedPlaylistIds(userId).onSuccess { ids ->
                _uiState.update { it.copy(savedPlaylistIds = ids.toSet()) }
            }
        }
    }

    /** Optimistic save/unsave; rolled back if the server rejects it. */
    fun toggleSavePlaylist(playlistId: String) {
        val userId = userId ?: return
        // Read before the flip, wasSaved picks both the server call and which way a rollback goes.
        val wasSaved = playlistId in _uiState.value.savedPlaylistIds
        _uiState.update { state ->
            state.copy(
                savedPlaylistIds = if (wasSaved) state.savedPlaylistIds - playlistId
                else state.savedPlaylistIds + playlistId,
            )
        }
        viewModelScope.launch {
            val result = if (wasSaved) playlistSaves.unsave(userId, playlistId)
            else playlistSaves.save(userId, playlistId)
            // The rollback adds or removes only this id against the current state, so toggles of
            // other playlists made meanwhile survive.
            result.onFailure {
                // Roll back the optimistic toggle.
                _uiState.update { state ->
                    state.copy(
                        savedPlaylistIds = if (wasSaved) state.savedPlaylistIds + playlistId
                        else state.savedPlaylistIds - playlistId,
                    )
                }
            }
        }
    }

    private fun loadFeed() {
        // Loading is set and the old error cleared before the request, and both outcomes set
        // loading back to false.
        _uiState.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            feedRepository.latestSongs()
                .onSuccess { songs ->
                    _uiState.update { it.copy(songs = songs, loading = false) }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            loading = false,
                            error = ErrorMessages.friendly(error, "Could not load songs."),
                        )
                    }
                }
        }
    }

    private fun loadLikes() {
        val userId = userId ?: return
        LikeStore.ensureLoaded(userId, viewModelScope)
    }

    private fun loadRecommendations() {
        val userId = userId ?: return
        viewModelScope.launch {
            // Liked ids are read once, when this coroutine runs, so recommendations use whatever
            // LikeStore holds at that moment.
            val recs = recommendationEngine.build(userId, LikeStore.likedSongIds.value)
            _uiState.update { it.copy(recommendations = recs) }
        }
        // Called right after the launch, without waiting for the recommendations.
        loadMadeForYou()
    }

    private fun loadStarter() {
        val userId = userId ?: return
        viewModelScope.launch {
            // Bounded warm-up before the starter picks are computed.
            withTimeoutOrNull(4_000) { starterWarmup.request() }
            val (items, personalized) = starterPicks(userId)
            val isNew = isNewListener(userId)
            _uiState.update {
                it.copy(starterItems = items, starterLoaded = true, starterIsNew = isNew, starterIsRadio = personalized)
            }
        }
    }

}
