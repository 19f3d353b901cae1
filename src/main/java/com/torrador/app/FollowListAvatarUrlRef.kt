/*
 * Function value that maps a path to the follow list view model's avatarUrl result, which may be
 * null.
 */
package com.torrador.app

import com.torrador.app.social.FollowListViewModel

private class FollowListAvatarUrlRef(private val viewModel: FollowListViewModel) : (String) -> String? {
    override fun invoke(path: String) = viewModel.avatarUrl(path)
}
