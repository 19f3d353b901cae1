package com.torrador.app.messaging

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.data.remote.ErrorMessages
import com.torrador.app.data.storage.ImageStorage
import com.torrador.app.song.ArtistSummary
import com.torrador.app.song.FeedRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Manages the list of artists the signed-in user trusts to collaborate with.
 *
 * Trusted artists are **picked**, not typed: the field searches artists and
 * selecting one trusts them.
 */
class CollabTrustViewModel(
    private val repository: CollabTrustRepository = CollabTrustRepository(),
    private val feedRepository: FeedRepository = FeedRepository(),
    private val avatarStorage: ImageStorage = ImageStorage("avatars"),
) : ViewModel() {

    private val _uiState = MutableStateFlow(CollabTrustUiState())
    val uiState: StateFlow<CollabTrustUiState> = _uiState.asStateFlow()

    private var userId: String? = null
    private var myArtistId: String? = null
    private var searchJob: Job? = null

    fun open(userId: String) {
        this.userId = userId
        searchJob?.cancel()
        myArtistId = null
        // Reset before loading so the previous user's list and query never show; userId must be
        // set first because load reads it.
        _uiState.value = CollabTrustUiState()
        load()
        // Resolve our own artist id so we can keep ourselves out of the results.
        // Best-effort: on failure it just stays null.
        viewModelScope.launch {
            // Until this finishes, myArtistId stays null and the self-filter in search keeps every
            // hit.
            val id = feedRepository.artistByUserId(userId).getOrNull()?.id
            if (this@CollabTrustViewModel.userId == userId) myArtistId = id
        }
    }

    /** Debounced search of artists the user can collab with. */
    fun onQueryChange(value: String) {
        _uiState.update { it.copy(query = value) }
        // State keeps the raw text for the field; the length check and search use the trimmed
        // copy.
        val q = value.trim()
        // Cancelling the previous job, even mid-delay, means only the last keystroke within 250 ms
        // reaches the network, and an older query can never overwrite newer results.
        searchJob?.cancel()
        // Queries shorter than two characters clear the results instead of searching.
        if (q.length < 2) {
            _uiState.update { it.copy(results = emptyList(), isSearching = false) }
            return
        }
        _uiState.update { it.copy(isSearching = true) }
        searchJob = viewModelScope.launch {
            // Debounce so we don't hammer the network on every keystroke.
            delay(SEARCH_DEBOUNCE_MS)
            feedRepository.searchArtists(q).fold(
                onSuccess = { hits ->
                    _uiState.update {
                        it.copy(
                            isSearching = false,
                            // Drop ourselves.
                            results = hits.filter { a -> a.id != myArtistId },
                        )
                    }
                },
                onFailure = {
                    _uiState.update { it.copy(isSearching = false, results = emptyList()) }
                },
            )
        }
    }

    fun clearSearch() {
        // Cancel first so a pending search cannot refill the results after they are cleared.
        searchJob?.cancel()
        _uiState.update { it.copy(query = "", results = emptyList(), isSearching = false) }
    }

    /** Trust the artist the user picked from the results. */
    fun add(artist: ArtistSummary) {
        val u = userId ?: return
        // Skips an artist the state already counts as trusted, so a repeat tap doesn't call trust
        // again.
        if (_uiState.value.isTrusted(artist)) return

        // Optimistic so the chip appears instantly; reload on failure.
        _uiState.update { it.copy(trusted = listOf(artist) + it.trusted) }
        viewModelScope.launch {
            // On failure, reloading replaces the optimistic list with the server's list.
            repository.trust(u, artist.id).onFailure { load() }
        }
    }

    fun remove(artist: ArtistSummary) {
        val u = userId ?: return
        _uiState.update { it.copy(trusted = it.trusted.filterNot { a -> a.id == artist.id }) }
        viewModelScope.launch {
            repository.untrust(u, artist.id).onFailure { load() }
        }
    }

    /** Public avatar URL for the chip. */
    fun avatarUrl(path: String): String = avatarStorage.publicUrl(path)

    private fun load() {
        val u = userId ?: return
        viewModelScope.launch {
            val result = repository.trusted(u)
            // A newer open() may have switched users while this ran.
            if (userId != u) return@launch
            result.fold(
                onSuccess = { list ->
                    _uiState.update { it.copy(trusted = list, isLoading = false) }
                },
                onFailure = { e ->
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = ErrorMessages.friendly(e, "Could not load that list."),
                        )
                    }
                },
            )
        }
    }

    private companion object {
        const val SEARCH_DEBOUNCE_MS = 250L
    }
}
