/*
 * Exposes the follow list view model's removeFollower as a (FollowPerson) -> Unit, forwarding the
 * given person without checking it.
 */
package com.torrador.app

import com.torrador.app.social.FollowListViewModel
import com.torrador.app.social.FollowPerson

internal class FollowListRemoveFollower(private val viewModel: FollowListViewModel) : (FollowPerson) -> Unit {
    override fun invoke(follower: FollowPerson) {
        viewModel.removeFollower(follower)
    }
}
