package com.torrador.app.artist

import com.torrador.app.data.remote.ErrorMessages
import com.torrador.app.social.BlockNotices
import com.torrador.app.social.BlockStore
import kotlinx.coroutines.flow.update

/** Unblock a user, report the outcome, and on success clear the blocked flag on the page. */
internal suspend fun ArtistPageViewModel.unblock(id: String, name: String) {
    // Exactly one notice shows per call: a plain one on success, an error-styled friendly message
    // on failure.
    BlockStore.unblock(id)
        .onSuccess {
            BlockNotices.show("Unblocked $name")
            _uiState.update { state -> state.copy(hasBlockedAny = false) }
        }
        .onFailure { BlockNotices.show(ErrorMessages.friendly(it, "Couldn't unblock $name. Try again."), isError = true) }
}
