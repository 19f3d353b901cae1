/*
 * Runs one search sheet for picking a featured artist and exposes its state as a StateFlow. open
 * and close replace the whole state but carry over the suggestions, which are fetched from the
 * user's follow list at most once per user id. onQueryChange stores the query at once, then
 * launches a delayed search job that the next keystroke, open or close cancels.
 */
package com.torrador.app.song

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.torrador.app.data.storage.ImageStorage
import com.torrador.app.social.FollowRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Drives the feature-artist search sheet on a track page. One search sheet is
 * open at a time, keyed by trackId.
 */
class FeatureSearchViewModel(
    private val repository: FeedRepository = FeedRepository(),
    private val followRepository: FollowRepository = FollowRepository(),
    private val artistImageStorage: ImageStorage = ImageStorage("avatars"),
) : ViewModel() {

    private val _uiState = MutableStateFlow(FeatureSearchUiState())
    val uiState: StateFlow<FeatureSearchUiState> = _uiState.asStateFlow()

    private var searchJob: Job? = null
    /**
     * Records the user id whose suggestions were requested. It is set before the fetch finishes,
     * so reopening for the same user never starts a second load.
     */
    private var suggestionsFor: String? = null

    /** Open the sheet for a track, resetting any prior query. Suggestions are
     *  loaded once per user and kept across opens. */
    fun open(trackId: String, userId: String?) {
        searchJob?.cancel()
        _uiState.value = FeatureSearchUiState(
            openForTrackId = trackId,
            suggestions = _uiState.value.suggestions,
        )
        // A null userId keeps whatever suggestions are already held.
        if (userId != null && suggestionsFor != userId) loadSuggestions(userId)
    }

    fun close() {
        searchJob?.cancel()
        _uiState.value = FeatureSearchUiState(suggestions = _uiState.value.suggestions)
    }

    private fun loadSuggestions(userId: String) {
        suggestionsFor = userId
        viewModelScope.launch {
            // Newest follows come first. The map values are compared as strings, with null treated
            // as empty, so undated entries sort last; a failed fetch yields no ids.
            val ids = followRepository.followedSince(userId).getOrNull().orEmpty()
                .entries
                .sortedByDescending { it.value.orEmpty() }
                .map { it.key }
                .take(MAX_SUGGESTIONS)
            val artists = repository.artistsByIds(ids).getOrNull().orEmpty()
            _uiState.update { it.copy(suggestions = artists) }
        }
    }

    /** Debounced artist search; queries shorter than 2 characters clear the results. */
    fun onQueryChange(value: String) {
        _uiState.update { it.copy(query = value) }
        val trimmed = value.trim()
        searchJob?.cancel()
        // For example, " a " trims to one character, so the results are cleared and no search
        // starts.
        if (trimmed.length < 2) {
            _uiState.update { it.copy(results = emptyList(), isSearching = false) }
            return
        }
        _uiState.update { it.copy(isSearching = true) }
        searchJob = viewModelScope.launch {
            // A quicker next keystroke cancels this job during the delay, so only a query left
            // unchanged for 250 ms reaches the repository.
            delay(SEARCH_DEBOUNCE_MS)
            repository.searchArtists(trimmed)
                .onSuccess { found ->
                    _uiState.update { it.copy(results = found, isSearching = false) }
                }
                .onFailure { _uiState.update { s -> s.copy(results = emptyList(), isSearching = false) } }
        }
    }

    fun artistImageUrl(path: String): String = artistImageStorage.publicUrl(path)

    companion object {
        const val EDIT_SONG = "edit"
        const val SINGLE_TRACK = "single"
        private const val SEARCH_DEBOUNCE_MS = 250L
        /** Upper bound on followed artists fetched as suggestions. */
        private const val MAX_SUGGESTIONS = 20
    }
}
