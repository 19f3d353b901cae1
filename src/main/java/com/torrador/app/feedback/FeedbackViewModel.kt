package com.torrador.app.feedback

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.data.remote.SupabaseModule
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlin.coroutines.cancellation.CancellationException

class FeedbackViewModel(
    private val client: SupabaseClient = SupabaseModule.client,
) : ViewModel() {

    private val _uiState = MutableStateFlow(FeedbackUiState())
    val uiState: StateFlow<FeedbackUiState> = _uiState.asStateFlow()

    /**
     * Ask once, at a moment that earns the ask. Checks the account first so a
     * reinstall can't make someone who already answered face the prompt again.
     * Does nothing unless the store says the window has opened, and nothing
     * if the account check fails.
     */
    fun maybeAsk(context: Context) {
        FeedbackPromptStore.init(context)
        if (!FeedbackPromptStore.shouldAsk()) return

        viewModelScope.launch {
            val settled = runCatching {
                client.postgrest.rpc("feedback_settled").decodeAs<Boolean>()
            }.getOrNull()

            // A null result means the account check failed; stay silent rather than risk asking
            // someone who already answered.
            if (settled == null) return@launch

            if (settled) {
                // They already answered on another install. Reflect it locally
                // and stay quiet.
                FeedbackPromptStore.applyAccountSettled(true)
                return@launch
            }

            FeedbackPromptStore.applyAccountSettled(false)
            _uiState.value = FeedbackUiState(isOpen = true)
        }
    }

    fun onRatingChange(value: Int) {
        // Zero means no rating picked, which submit rejects; values outside 0 to 5 are clamped, so
        // 7 becomes 5.
        _uiState.update { it.copy(rating = value.coerceIn(0, 5), errorMessage = null) }
    }

    fun onMessageChange(value: String) {
        // Longer input is cut, so a 2500-character paste keeps its first 2000 characters. Any edit
        // clears the error.
        _uiState.update { it.copy(message = value.take(MAX_MESSAGE), errorMessage = null) }
    }

    /** Let the sheet drop quietly and ask again later. Not settled. */
    fun snooze() {
        FeedbackPromptStore.snooze()
        _uiState.value = FeedbackUiState()
    }

    /**
     * "Never ask me again". Marks the account as declined server-side so the
     * prompt will not return on another install. Local wins if the call fails.
     */
    fun never(userId: String?) {
        FeedbackPromptStore.settle()
        _uiState.value = FeedbackUiState()

        // Without a user id only the local settle applies.
        userId ?: return
        viewModelScope.launch {
            runCatching {
                client.from(PROFILES).update(
                    { set("feedback_declined_at", Clock.System.now()) },
                ) { filter { eq("id", userId) } }
            }
        }
    }

    /** Swipe away or back. Asks again, later. */
    fun dismiss() {
        // Ignore swipes during a send so the sheet cannot vanish before the result is known.
        if (_uiState.value.isSending) return
        snooze()
    }

    fun submit(userId: String?) {
        // This snapshot is what gets sent; edits made while the insert runs are not included.
        val state = _uiState.value
        if (state.isSending || userId == null) return

        if (state.rating == 0) {
            _uiState.update { it.copy(errorMessage = "Pick a rating first.") }
            return
        }

        _uiState.update { it.copy(isSending = true, errorMessage = null) }
        viewModelScope.launch {
            try {
                client.from(TABLE).insert(
                    NewFeedback(
                        userId = userId,
                        rating = state.rating,
                        message = state.message.trim().ifBlank { null },
                        appVersion = "1.3 (7)",
                    ),
                )
                // Settle only after the insert succeeds, so a failed send leaves the prompt
                // eligible.
                FeedbackPromptStore.settle()
                _uiState.update { it.copy(isSending = false, isSent = true) }
            } catch (e: CancellationException) {
                // Rethrow cancellation so a cleared ViewModel stops the send instead of showing
                // the connection error.
                throw e
            } catch (e: Exception) {
                // Don't settle on a failed send. Let them try again next time.
                _uiState.update {
                    it.copy(
                        isSending = false,
                        errorMessage = "That did not send. Check your connection and try again.",
                    )
                }
            }
        }
    }

    fun close() {
        _uiState.value = FeedbackUiState()
    }

    private companion object {
        const val TABLE = "feedback"
        const val PROFILES = "profiles"
        const val MAX_MESSAGE = 2000
    }
}
