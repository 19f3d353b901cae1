package com.torrador.app.changelog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.data.remote.ErrorMessages
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * "What's New" screen state machine.
 *
 * On creation it probes only the latest release id ([ReleaseRepository.latestId]); it
 * does NOT fetch the full notes yet. The full release (title + markdown body) is
 * fetched only when the screen is actually opened ([open]), and viewing it
 * acknowledges the release ([SeenReleaseStore]).
 */
class WhatsNewViewModel(
    private val repository: ReleaseRepository = ReleaseRepository(),
) : ViewModel() {

    /**
     * isLoading starts true, so isEmpty stays false until open() finishes a load.
     */
    private val _uiState = MutableStateFlow(WhatsNewUiState())
    val uiState: StateFlow<WhatsNewUiState> = _uiState.asStateFlow()

    /** Persisted id of the last release the user viewed. */
    val seenId: StateFlow<String?> = SeenReleaseStore.seenId

    init {
        // Startup probe: fetch only the latest id — the full payload loads on open, not here.
        checkForNew()
    }

    /**
     * Resolves the newest release id to compare against [seenId]. Runs once at start;
     * the full payload loads on open, not here. Failures are ignored.
     */
    fun checkForNew() {
        viewModelScope.launch {
            // On failure latestId stays null.
            repository.latestId().onSuccess { id ->
                _uiState.update { it.copy(latestId = id) }
            }
        }
    }

    /**
     * Loads the full latest release and marks it as seen. Called when the user
     * opens the "What's New" screen; does nothing if the release is already loaded.
     */
    fun open() {
        // Already loaded — nothing to do.
        if (_uiState.value.release != null) return

        // Clearing the previous error here lets a retry after a failure show loading instead of
        // the stale message.
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            repository.latest()
                .onSuccess { release ->
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            release = release,
                            latestId = release?.id ?: it.latestId,
                        )
                    }
                    // Marks the release seen only after a successful load with a non-null id, so a
                    // failed load leaves it unacknowledged.
                    release?.id?.let { SeenReleaseStore.markSeen(it) }
                }
                .onFailure { e ->
                    _uiState.update {
                        // release stays null here, so isEmpty is also true alongside the error.
                        it.copy(
                            isLoading = false,
                            errorMessage = ErrorMessages.friendly(e, "Could not load the release notes."),
                        )
                    }
                }
        }
    }

    /** Absolute image URL from the API's backend-relative [path]. */
    fun imageUrl(path: String): String = repository.imageUrl(path)
}
