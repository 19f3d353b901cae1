/*
 * Resolves a user string to an avatar URL by returning what the follow list view model's avatarUrl
 * gives.
 */
package com.torrador.app

import com.torrador.app.social.FollowListViewModel

/** Reference-typed (see MySongsArtworkCropped). */
class FollowListAvatarUrl(private val viewModel: FollowListViewModel) : (String) -> String {
    override fun invoke(user: String): String = viewModel.avatarUrl(user)
}
