/*
 * Two-argument callback that passes the target ProfileImage and the cropped bytes to
 * onImageCropped, keeping their order.
 */
package com.torrador.app

import com.torrador.app.profile.ProfileImage
import com.torrador.app.profile.ProfileViewModel

private class ProfileImageCroppedRef(
    private val vm: ProfileViewModel,
) : Function2<ProfileImage, ByteArray, Unit> {
    override fun invoke(image: ProfileImage, bytes: ByteArray) =
        vm.onImageCropped(image, bytes)
}
