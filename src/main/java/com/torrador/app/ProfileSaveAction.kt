/*
 * Wraps a ProfileViewModel as a no-argument action that calls saveProfile.
 */
package com.torrador.app

import com.torrador.app.profile.ProfileViewModel

private class ProfileSaveAction(
    private val viewModel: ProfileViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.saveProfile()
    }
}
