/*
 * String callback that passes each username draft unchanged to onUsernameDraftChange on the
 * profile view model.
 */
package com.torrador.app

import com.torrador.app.profile.ProfileViewModel

private class ProfileUsernameDraftRef(
    private val vm: ProfileViewModel,
) : Function1<String, Unit> {
    override fun invoke(username: String) = vm.onUsernameDraftChange(username)
}
