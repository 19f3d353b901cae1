package com.torrador.app.artist

import io.github.jan.supabase.realtime.PostgresAction
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Re-read the follower count on any change to this artist's follows rows, as long as the page
 * still shows that artist.
 */
internal class FollowCountCollector(
    private val viewModel: ArtistPageViewModel,
    private val artistId: String,
) : FlowCollector<PostgresAction> {
    override suspend fun emit(action: PostgresAction) {
        // Events for an earlier artist can still arrive after navigation, and they must not
        // overwrite this page's count.
        if (viewModel.artistId != artistId) return // page changed
        // A failed read keeps the shown count.
        viewModel.followRepository.followerCount(artistId)
            .onSuccess { count -> viewModel._uiState.update { it.copy(followerCount = count) } }
    }
}
