/*
 * Keeps one IdeaUiState in a StateFlow that the screen reads and changes through onMessageChange,
 * send and reset. send checks canSend and a signed-in user, marks the state as sending, then
 * inserts the trimmed message in a viewModelScope coroutine that ends in isSent or an error text.
 * Since isSent blocks canSend, another idea goes out only after reset.
 */
package com.torrador.app.feedback

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.data.remote.ErrorMessages
import com.torrador.app.data.remote.SupabaseModule
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * "Message me an idea" — a free-text idea/suggestion sent into the `feedback` Supabase
 * table with kind = 'idea'.
 */
class IdeaViewModel(
    private val client: SupabaseClient = SupabaseModule.client,
) : ViewModel() {

    private val _uiState = MutableStateFlow(IdeaUiState())
    val uiState: StateFlow<IdeaUiState> = _uiState.asStateFlow()

    /**
     * Clips input to MAX_LENGTH, so a 2500-character paste keeps its first 2000, and clears any
     * stale error once the user edits.
     */
    fun onMessageChange(value: String) =
        _uiState.update { it.copy(message = value.take(MAX_LENGTH), errorMessage = null) }

    fun send() {
        val current = _uiState.value
        if (!current.canSend) return
        // With no signed-in user, send returns without changing state or showing an error.
        val userId = client.auth.currentUserOrNull()?.id ?: return

        _uiState.update { it.copy(isSending = true, errorMessage = null) }
        viewModelScope.launch {
            try {
                client.from(TABLE).insert(
                    NewIdea(
                        userId = userId,
                        kind = "idea",
                        message = current.message.trim(),
                        appVersion = "1.3",
                    ),
                )
                _uiState.update { it.copy(isSending = false, isSent = true) }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so it is not turned into an error message.
                throw e
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(isSending = false, errorMessage = ErrorMessages.friendly(e, "Could not send that. Try again."))
                }
            }
        }
    }

    fun reset() {
        _uiState.value = IdeaUiState()
    }

    private companion object {
        const val TABLE = "feedback"
        const val MAX_LENGTH = 2000
    }
}
