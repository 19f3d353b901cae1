/*
 * Callback that accepts a FollowPerson and forwards it to removeFollower on the view model
 * captured at construction, returning Unit.
 */
package com.torrador.app

import com.torrador.app.social.FollowListViewModel
import com.torrador.app.social.FollowPerson

private class FollowListRemoveFollowerRef2(private val viewModel: FollowListViewModel) : (FollowPerson) -> Unit {
    override fun invoke(person: FollowPerson) {
        viewModel.removeFollower(person)
    }
}
