/*
 * Blocks an artist's owner through BlockStore and reports the outcome: success clears the
 * in-flight and error flags, announces the block and refreshes the page, while failure raises the
 * error flag and shows a friendly message.
 */
package com.torrador.app.artist

import com.torrador.app.data.remote.ErrorMessages
import com.torrador.app.social.BlockNotices
import com.torrador.app.social.BlockStore
import kotlinx.coroutines.flow.update

/**
 * Blocks this artist's owner, shows the outcome, then invokes [onDone].
 */
internal suspend fun ArtistPageViewModel.blockOwner(
    owner: String,
    onDone: () -> Unit,
    name: String,
) {
    // Both branches reset blockInFlight so the block action is usable again.
    BlockStore.block(owner).fold(
        onSuccess = {
            _uiState.update { it.copy(blockInFlight = false, showBlockError = false) }
            BlockNotices.show("Blocked $name")
            refresh()
        },
        onFailure = { e ->
            _uiState.update { it.copy(blockInFlight = false, showBlockError = true) }
            BlockNotices.show(ErrorMessages.friendly(e, "Couldn't block $name. Try again."), true)
        },
    )
    // Runs after either outcome, so callers hear back on failure too.
    onDone()
}
