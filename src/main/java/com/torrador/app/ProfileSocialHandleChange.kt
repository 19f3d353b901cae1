/*
 * Wraps a ProfileViewModel as a callback forwarding a SocialPlatform and its handle string, in
 * that order, to onSocialHandleChange.
 */
package com.torrador.app

import com.torrador.app.profile.ProfileViewModel
import com.torrador.app.profile.SocialPlatform

private class ProfileSocialHandleChange(
    private val viewModel: ProfileViewModel,
) : (SocialPlatform, String) -> Unit {
    override fun invoke(
        platform: SocialPlatform,
        handle: String,
    ) {
        viewModel.onSocialHandleChange(platform, handle)
    }
}
