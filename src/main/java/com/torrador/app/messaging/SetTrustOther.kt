package com.torrador.app.messaging

import com.torrador.app.data.remote.ErrorMessages
import kotlinx.coroutines.flow.update

/**
 * Stores the current chat's "I trust <other>" choice. If saving fails, the
 * switch is rolled back and a friendly error is put into the state.
 */
suspend fun ChatViewModel.setTrustOther(trusted: Boolean, userId: String, otherArtistId: String) {
    (if (trusted) trustRepository.trust(userId, otherArtistId) else trustRepository.untrust(userId, otherArtistId))
        .onFailure { e ->
            // Roll the switch back to what actually stored.
            _uiState.update { s ->
                s.copy(isTrusted = !trusted, actionError = ErrorMessages.friendly(e, "Could not save that."))
            }
        }
}
