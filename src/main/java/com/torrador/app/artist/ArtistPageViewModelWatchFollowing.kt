package com.torrador.app.artist

import com.torrador.app.data.remote.RealtimeService

/**
 * Subscribe to the follows rows for MY follower_user_id and re-read the count on change.
 */
internal suspend fun ArtistPageViewModel.watchFollowing(owner: String, artistId: String) {
    // Filters on follower_user_id, so only this owner's follow changes trigger a recount.
    RealtimeService
        .changes("follows", "follower_user_id", owner)
        .collect(FollowingCountCollector(this, artistId, owner))
}
