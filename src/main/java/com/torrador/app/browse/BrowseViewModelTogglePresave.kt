package com.torrador.app.browse

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

/**
 * Persists an optimistic presave toggle and reverts the local flip if the
 * backend write fails, so the UI can't claim a save the server doesn't have
 * (a failed remove stays "pre-saved").
 */
internal class BrowseViewModelTogglePresave(
    private val wasPresaved: Boolean,
    private val viewModel: BrowseViewModel,
    private val userId: String,
    private val albumId: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // wasPresaved is the state before the local flip, so the call matches what the UI now
        // shows.
        val result =
            if (wasPresaved) {
                viewModel.presaveRepository.remove(userId, albumId)
            } else {
                viewModel.presaveRepository.presave(userId, albumId)
            }
        // On success state is left alone, because the flip was applied beforehand.
        if (result.isFailure) {
            update {
                copy(
                    presavedAlbumIds = if (wasPresaved) {
                        presavedAlbumIds + albumId
                    } else {
                        presavedAlbumIds - albumId
                    },
                )
            }
        }
    }

    private inline fun update(transform: BrowseUiState.() -> BrowseUiState) {
        viewModel._uiState.update(transform)
    }
}
