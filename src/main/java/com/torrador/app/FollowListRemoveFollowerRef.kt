/*
 * Callback that takes a FollowPerson and passes it unchanged to the view model's removeFollower,
 * ignoring any outcome and returning Unit.
 */
package com.torrador.app

import com.torrador.app.social.FollowListViewModel
import com.torrador.app.social.FollowPerson

private class FollowListRemoveFollowerRef(private val viewModel: FollowListViewModel) : (FollowPerson) -> Unit {
    override fun invoke(person: FollowPerson) {
        viewModel.removeFollower(person)
    }
}
