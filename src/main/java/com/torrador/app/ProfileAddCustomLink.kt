/*
 * Wraps a ProfileViewModel as a two-argument callback passing label then url, in that order, to
 * onAddCustomLink.
 */
package com.torrador.app

import com.torrador.app.profile.ProfileViewModel

private class ProfileAddCustomLink(
    private val viewModel: ProfileViewModel,
) : (String, String) -> Unit {
    override fun invoke(
        label: String,
        url: String,
    ) {
        viewModel.onAddCustomLink(label, url)
    }
}
