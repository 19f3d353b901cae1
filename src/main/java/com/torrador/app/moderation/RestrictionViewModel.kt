package com.torrador.app.moderation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Owns the restriction gate: fetches the signed-in user's restriction and exposes it as state.
 */
class RestrictionViewModel(
    private val repository: RestrictionRepository = RestrictionRepository(),
) : ViewModel() {

    private val _uiState = MutableStateFlow(RestrictionUiState())
    val uiState: StateFlow<RestrictionUiState> = _uiState.asStateFlow()

    private var checkedUserId: String? = null

    /** Re-check whenever the signed-in identity changes; null means nothing to gate. */
    fun check(userId: String?) {
        if (userId == null) {
            _uiState.value = RestrictionUiState(isChecking = false)
            checkedUserId = null
            return
        }
        if (checkedUserId == userId) return
        checkedUserId = userId
        _uiState.value = RestrictionUiState(isChecking = true)
        viewModelScope.launch {
            val restriction = repository.mine()
            if (checkedUserId != userId) return@launch
            _uiState.value = RestrictionUiState(restriction = restriction, isChecking = false)
        }
    }

    /** Back to an open, unchecked-for state and forget the last checked user. */
    fun reset() {
        checkedUserId = null
        _uiState.value = RestrictionUiState(isChecking = false)
    }
}
