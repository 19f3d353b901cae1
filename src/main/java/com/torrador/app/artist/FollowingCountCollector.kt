package com.torrador.app.artist

import io.github.jan.supabase.realtime.PostgresAction
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Re-read the "Following" count on any change to the follows rows for MY follower_user_id,
 * as long as the page still shows the same artist.
 */
internal class FollowingCountCollector(
    private val viewModel: ArtistPageViewModel,
    private val artistId: String,
    private val owner: String,
) : FlowCollector<PostgresAction> {
    override suspend fun emit(action: PostgresAction) {
        // The count belongs to owner, not the artist, yet updates stop once the page shows another
        // artist.
        if (viewModel.artistId != artistId) return // page changed
        // A failed read keeps the previous count.
        viewModel.followRepository.followingCount(owner)
            .onSuccess { count -> viewModel._uiState.update { it.copy(followingCount = count) } }
    }
}
