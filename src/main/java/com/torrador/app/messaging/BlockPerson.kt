package com.torrador.app.messaging

import com.torrador.app.data.remote.ErrorMessages
import com.torrador.app.social.BlockNotices
import com.torrador.app.social.BlockStore
import kotlinx.coroutines.flow.update

/**
 * Blocks the person from this screen. On success the draft is cleared and a
 * notice is shown; on failure a friendly error notice is shown. Either way the
 * busy flag is cleared. [onDone] gets true only when this was a request and the
 * chat now reads as blocked ([ChatUiState.isBlocked]).
 */
suspend fun ChatViewModel.blockPerson(other: ChatPerson, onDone: (declineAndLeave: Boolean) -> Unit, wasRequest: Boolean) {
    BlockStore.block(other.id).fold(
        onSuccess = {
            _uiState.update { s -> s.copy(draft = "", errorMessage = null, isBlocking = false) }
            BlockNotices.show("Blocked ${other.username}")
        },
        onFailure = { e ->
            _uiState.update { it.copy(isBlocking = false) }
            BlockNotices.show(ErrorMessages.friendly(e, "Couldn't block ${other.username}. Try again."), true)
        },
    )
    // Read after either outcome is applied, so onDone runs on failure too and reflects whatever
    // state the block left behind.
    onDone(wasRequest && _uiState.value.isBlocked)
}
