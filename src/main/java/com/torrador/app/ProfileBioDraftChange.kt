/*
 * Wraps a ProfileViewModel as a callback that forwards each bio draft value to onBioDraftChange.
 */
package com.torrador.app

import com.torrador.app.profile.ProfileViewModel

private class ProfileBioDraftChange(
    private val viewModel: ProfileViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onBioDraftChange(value)
    }
}
