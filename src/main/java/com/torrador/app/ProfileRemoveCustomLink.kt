/*
 * Wraps a ProfileViewModel as a callback that passes a link index to onRemoveCustomLink exactly as
 * given.
 */
package com.torrador.app

import com.torrador.app.profile.ProfileViewModel

private class ProfileRemoveCustomLink(
    private val viewModel: ProfileViewModel,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        viewModel.onRemoveCustomLink(index)
    }
}
