/*
 * Two-argument callback that forwards a SocialPlatform and its handle text, in that order, to
 * onSocialHandleChange.
 */
package com.torrador.app

import com.torrador.app.profile.ProfileViewModel
import com.torrador.app.profile.SocialPlatform

private class ProfileSocialHandleRef(
    private val vm: ProfileViewModel,
) : Function2<SocialPlatform, String, Unit> {
    override fun invoke(platform: SocialPlatform, handle: String) =
        vm.onSocialHandleChange(platform, handle)
}
