/*
 * Wraps a ProfileViewModel as a callback taking a ProfileImage and a byte array and forwarding
 * both, in that order, to onImageCropped.
 */
package com.torrador.app

import com.torrador.app.profile.ProfileImage
import com.torrador.app.profile.ProfileViewModel

private class ProfileImageCropped(
    private val viewModel: ProfileViewModel,
) : (ProfileImage, ByteArray) -> Unit {
    override fun invoke(
        image: ProfileImage,
        bytes: ByteArray,
    ) {
        viewModel.onImageCropped(image, bytes)
    }
}
