/*
 * Two-argument callback that passes the target ProfileImage and its picked bytes, in that order,
 * to onGifPicked.
 */
package com.torrador.app

import com.torrador.app.profile.ProfileImage
import com.torrador.app.profile.ProfileViewModel

private class ProfileGifPickedRef(
    private val vm: ProfileViewModel,
) : Function2<ProfileImage, ByteArray, Unit> {
    override fun invoke(image: ProfileImage, bytes: ByteArray) = vm.onGifPicked(image, bytes)
}
