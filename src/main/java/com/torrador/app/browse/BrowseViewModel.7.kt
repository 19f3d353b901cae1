/*
 * Keeps all browse-screen state in one MutableStateFlow that every method updates through copy,
 * and runs repository calls in viewModelScope so they end with the ViewModel. Search is debounced
 * by cancelling and relaunching a single job on each query change. Follow toggles update state at
 * once and roll back if the call fails. The playlist and recent-search stores are attached from
 * outside, and methods that need userId or a store return early while it is null.
 */
package com.torrador.app.browse

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.profile.ProfileRepository
import com.torrador.app.social.FollowRepository
import com.torrador.app.social.LikeStore
import com.torrador.app.song.FeedRepository
import com.torrador.app.song.SongWithArtist
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class BrowseViewModel : ViewModel() {

    private val feedRepository = FeedRepository()
    private val followRepository = FollowRepository()
    private val recommendationEngine = RecommendationEngine()
    private val profileRepository = ProfileRepository()

    private val _uiState = MutableStateFlow(BrowseUiState())
    private var searchJob: Job? = null
    private var recentSearches: RecentSearches? = null


    private var userId: String? = null
    private var playlistStore: GeneratedPlaylistStore? = null


    /**
     * Picks up to 12 songs from the first three non-blank favourite genres, taking 20 per genre
     * and removing duplicate ids. A failed profile or genre fetch contributes nothing, and having
     * no genres gives an empty list. For example, three genres give at most 60 candidates before
     * the shuffle.
     */
    private suspend fun firstRunPicks(userId: String): List<SongWithArtist> {
        val genres = profileRepository.getProfile(userId).getOrNull()?.favouriteGenres
            ?.filter { it.isNotBlank() }.orEmpty()
        if (genres.isEmpty()) return emptyList()
        val pool = genres.take(3).flatMap { genre ->
            feedRepository.songsByGenre(genre, limit = 20).getOrNull().orEmpty()
        }.distinctBy { it.id }
        return pool.shuffled().take(12)
    }

    private fun loadSuggestedArtists() {
        val userId = userId ?: return
        viewModelScope.launch {
            val profile = profileRepository.getProfile(userId).getOrNull()
            val ownArtistId = feedRepository.artistByUserId(userId).getOrNull()?.id
            val suggestions = recommendationEngine.artistsToFollow(
                userId,
                LikeStore.likedSongIds.value,
                profile?.favouriteGenres.orEmpty(),
                ownArtistId,
            )
            // Followed ids are fetched after the suggestions so that both land in one state
            // update. A failed fetch yields an empty set.
            val followed = followRepository.followedArtistIds(userId).getOrNull().orEmpty()
            _uiState.update { it.copy(suggestedArtists = suggestions, followedArtistIds = followed.toSet()) }
        }
    }

    fun toggleFollowSuggested(artistId: String) {
        val userId = userId ?: return
        // Captured before the state update so that the launched call and any rollback both act on
        // the original follow status.
        val currentlyFollowing = _uiState.value.followedArtistIds.contains(artistId)
        _uiState.update { state ->
            state.copy(
                followedArtistIds = if (currentlyFollowing) state.followedArtistIds - artistId
                else state.followedArtistIds + artistId,
            )
        }
        viewModelScope.launch {
            val result = if (currentlyFollowing) {
                followRepository.unfollowArtist(userId, artistId)
            } else {
                followRepository.followArtist(userId, artistId)
            }
            // On failure the change is reversed, adding the id back or removing it, and the error
            // message falls back to fixed text.
            if (result.isFailure) {
                _uiState.update { state ->
                    state.copy(
                        followedArtistIds = if (currentlyFollowing) state.followedArtistIds + artistId
                        else state.followedArtistIds - artistId,
                        errorMessage = result.exceptionOrNull()?.message ?: "Could not update follow",
                    )
                }
            }
        }
    }


    private fun loadMadeForYou() {
        val userId = userId ?: return
        val store = playlistStore ?: return
        viewModelScope.launch { loadMadeForYouPlaylists(store, userId) }
    }


    fun attachPlaylistStore(store: GeneratedPlaylistStore) {
        // The identity check stops re-attaching the same store from reloading the playlists.
        if (playlistStore === store) return
        playlistStore = store
        loadMadeForYou()
    }


    fun allSongsForShuffle(): List<SongWithArtist> {
        val state = _uiState.value
        // The order sets priority, so a song in both recent and popular keeps its recent position.
        // At most 60 songs remain after deduplication.
        return (state.recentSongs + state.followingSongs + state.feedSongs + state.popularSongs)
            .distinctBy { it.id }
            .take(60)
    }

    fun onQueryChange(query: String) {
        _uiState.update { it.copy(query = query) }
        // Cancelling the previous job means only a query left unchanged for 300 ms reaches
        // runSearch.
        searchJob?.cancel()
        // A blank query clears the results immediately instead of searching.
        if (query.isBlank()) {
            _uiState.update {
                it.copy(
                    searchSongs = emptyList(), searchArtists = emptyList(), searchPlaylists = emptyList(),
                    isSearching = false,
                )
            }
            return
        }
        // Debounce typing before searching.
        searchJob = viewModelScope.launch {
            delay(300)
            runSearch(query)
        }
    }


    fun attachRecentSearches(store: RecentSearches) {
        recentSearches = store
        _uiState.update { it.copy(recentSearches = store.load()) }
    }


    fun onRecentSearchRemoved(entry: RecentSearchEntry) {
        val store = recentSearches ?: return
        val updated = store.remove(entry)
        // A null result from remove leaves the displayed list unchanged.
        if (updated != null) {
            _uiState.update { it.copy(recentSearches = updated) }
        }
    }

}
