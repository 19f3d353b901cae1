/*
 * Holds the Discover people page state and turns each query edit into a username search through
 * MessageRepository.searchPeople, passing the signed-in id so that user is left out. start must
 * run first: until a user is set, onQueryChange stores the typed text but searches nothing. Each
 * edit cancels the previous job, so only the newest query's outcome reaches the state.
 */
package com.torrador.app.messaging

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.data.remote.ErrorMessages
import com.torrador.app.data.storage.ImageStorage
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Finds people to message by username, leaving out the signed-in user. */
class DiscoverPeopleViewModel(
    private val repository: MessageRepository = MessageRepository(),
    private val avatarStorage: ImageStorage = ImageStorage("avatars"),
) : ViewModel() {
    private val _uiState = MutableStateFlow(DiscoverPeopleUiState())
    val uiState: StateFlow<DiscoverPeopleUiState> = _uiState.asStateFlow()

    private var userId: String? = null
    private var searchJob: Job? = null

    /** Sets the signed-in user; another user starts from an empty page. */
    fun start(userId: String) {
        // Calling again with the same user keeps the current query and results, so re-entering the
        // page does not wipe them.
        if (this.userId == userId) return
        this.userId = userId
        _uiState.value = DiscoverPeopleUiState()
    }

    /** Searches 300 ms after the typing stops; a blank query clears the list at once. */
    fun onQueryChange(query: String) {
        _uiState.update { it.copy(query = query) }
        // Cancelled before the user and blank checks, so every edit stops the pending search; one
        // cancelled during its 300 ms delay never sends a request.
        searchJob?.cancel()
        val me = userId ?: return
        if (query.isBlank()) {
            _uiState.update { it.copy(people = emptyList(), isSearching = false, errorMessage = null) }
            return
        }
        searchJob = viewModelScope.launch {
            delay(300)
            _uiState.update { it.copy(isSearching = true, errorMessage = null) }
            repository.searchPeople(query, me).fold(
                onSuccess = { people -> _uiState.update { it.copy(people = people, isSearching = false) } },
                onFailure = { error ->
                    _uiState.update { it.copy(isSearching = false, errorMessage = ErrorMessages.friendly(error, "Couldn't search people")) }
                },
            )
        }
    }

    /**
     * Turns a stored avatar path into a URL through the ImageStorage built for "avatars".
     */
    fun avatarUrl(path: String): String = avatarStorage.publicUrl(path)
}
