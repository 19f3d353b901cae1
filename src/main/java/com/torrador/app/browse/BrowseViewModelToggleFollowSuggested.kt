package com.torrador.app.browse

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

/**
 * Persists an optimistic follow/unfollow and reverts the local flip if the
 * backend write fails, so the UI can't claim a follow the server doesn't have.
 */
internal class BrowseViewModelToggleFollowSuggested(
    private val wasFollowing: Boolean,
    private val viewModel: BrowseViewModel,
    private val userId: String,
    private val artistId: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // wasFollowing is the state before the local flip, so the write matches what the UI now
        // shows.
        val write =
            if (wasFollowing) {
                viewModel.followRepository.unfollow(userId, artistId)
            } else {
                viewModel.followRepository.follow(userId, artistId)
            }
        // On success nothing changes, because the flip is already in state.
        write.onFailure {
            update {
                copy(
                    followedArtistIds = if (wasFollowing) {
                        followedArtistIds + artistId
                    } else {
                        followedArtistIds - artistId
                    },
                )
            }
        }
    }

    private inline fun update(transform: BrowseUiState.() -> BrowseUiState) {
        viewModel._uiState.update(transform)
    }
}
