package com.torrador.app.backgrounds

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.data.remote.ErrorMessages
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the backgrounds grid. Picking a background updates the local "chosen" highlight
 * immediately (optimistic) and persists it in the background, reverting only if the
 * save fails.
 */
class BackgroundsViewModel(
    private val repository: BackgroundRepository = BackgroundRepository()
) : ViewModel() {

    private val _uiState = MutableStateFlow(BackgroundsUiState())
    val uiState: StateFlow<BackgroundsUiState> = _uiState.asStateFlow()

    private var userId: String? = null

    fun start(userId: String, chosenId: String?, hasPremium: Boolean) {
        this.userId = userId
        _uiState.update {
            it.copy(chosenId = chosenId, hasPremium = hasPremium)
        }
        // Loads only when nothing is loaded yet, so repeated start calls just refresh the chosen
        // id and premium flag.
        if (_uiState.value.all.isEmpty()) load()
    }

    fun selectTab(tab: BackgroundTab) = _uiState.update { it.copy(tab = tab) }

    private fun load() {
        // On failure the list stays empty and isLoading turns false, so isEmpty becomes true
        // alongside errorMessage.
        viewModelScope.launch {
            repository.all()
                .onSuccess { list -> _uiState.update { it.copy(all = list, isLoading = false) } }
                .onFailure { e ->
                    _uiState.update { it.copy(isLoading = false, errorMessage = ErrorMessages.friendly(e, "Could not load backgrounds.")) }
                }
        }
    }

    /** Toggles [background] as the chosen one (tapping the chosen tile clears it). No-op for items still locked. */
    fun choose(background: AppBackground?, onSaved: () -> Unit = {}) {
        // Ignored until start has supplied a user id.
        val userId = userId ?: return
        val current = _uiState.value
        if (background != null && current.isLocked(background)) return

        // Captured before the optimistic update so that a failed save can restore it.
        val previous = current.chosenId
        // Tapping the already-chosen tile yields null and clears the choice. With previous "a",
        // tapping "a" saves null and tapping "b" saves "b".
        val newId = if (background == null || background.id == previous) null else background.id
        _uiState.update { it.copy(chosenId = newId, errorMessage = null) }

        viewModelScope.launch {
            repository.choose(userId, newId)
                .onSuccess { onSaved() }
                .onFailure { e ->
                    _uiState.update { it.copy(chosenId = if (it.chosenId == newId) previous else it.chosenId, errorMessage = ErrorMessages.friendly(e, "Could not save that.")) }
                }
        }
    }

    /** Resolves the full URL of a background image. */
    fun imageUrl(path: String): String = repository.imageUrl(path)
}
