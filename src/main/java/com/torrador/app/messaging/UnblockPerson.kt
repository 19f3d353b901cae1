package com.torrador.app.messaging

import com.torrador.app.data.remote.ErrorMessages
import com.torrador.app.social.BlockNotices
import com.torrador.app.social.BlockStore
import kotlinx.coroutines.flow.update

/**
 * Unblocks the person from this screen, shows a notice for the outcome and
 * clears the busy flag.
 */
suspend fun ChatViewModel.unblockPerson(other: ChatPerson) {
    BlockStore.unblock(other.id).fold(
        onSuccess = { BlockNotices.show("Unblocked ${other.username}") },
        onFailure = { e ->
            BlockNotices.show(ErrorMessages.friendly(e, "Couldn't unblock ${other.username}. Try again."), true)
        },
    )
    // Runs after both outcomes; a failed unblock reports only through the notice, not through
    // actionError.
    _uiState.update { it.copy(isBlocking = false) }
}
