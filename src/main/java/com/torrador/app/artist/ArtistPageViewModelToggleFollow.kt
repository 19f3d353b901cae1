package com.torrador.app.artist

import com.torrador.app.data.remote.ErrorMessages
import com.torrador.app.social.BlockNotices
import kotlinx.coroutines.flow.update

/**
 * Write the follow change. If the write fails, [wasFollowing] is the prior state needed to undo
 * the flip, along with the follower count.
 */
internal suspend fun ArtistPageViewModel.toggleFollow(wasFollowing: Boolean, uid: String, artistId: String) {
    val result = if (wasFollowing) {
        followRepository.unfollow(uid, artistId)
    } else {
        followRepository.follow(uid, artistId)
    }
    // On failure, restore isFollowing and move the count one step back: up by one if wasFollowing
    // (4 becomes 5), else down, never below 0.
    result.onFailure { e ->
        _uiState.update {
            it.copy(
                isFollowing = wasFollowing,
                followerCount = (it.followerCount + if (wasFollowing) 1 else -1).coerceAtLeast(0),
                error = ErrorMessages.friendly(e, if (wasFollowing) "Couldn't unfollow right now." else "Couldn't follow right now."),
            )
        }
        BlockNotices.show(ErrorMessages.friendly(e, "Couldn't follow right now."), isError = true)
    }
}
