/*
 * Wraps a ProfileViewModel as a function returning avatarUrl for the given username.
 */
package com.torrador.app

import com.torrador.app.profile.ProfileViewModel

private class ProfileAvatarUrl(
    private val viewModel: ProfileViewModel,
) : (String) -> String {
    override fun invoke(username: String): String = viewModel.avatarUrl(username)
}
