/*
 * Exposes the follow list view model's avatarUrl as a (String) -> String, passing the user id and
 * result through unchanged.
 */
package com.torrador.app

import com.torrador.app.social.FollowListViewModel

internal class FollowListAvatarUrl2(private val viewModel: FollowListViewModel) : (String) -> String {
    override fun invoke(userId: String): String = viewModel.avatarUrl(userId)
}
