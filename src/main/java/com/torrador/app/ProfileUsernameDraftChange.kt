/*
 * Wraps a ProfileViewModel as a callback that forwards each username draft value to
 * onUsernameDraftChange.
 */
package com.torrador.app

import com.torrador.app.profile.ProfileViewModel

private class ProfileUsernameDraftChange(
    private val viewModel: ProfileViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onUsernameDraftChange(value)
    }
}
