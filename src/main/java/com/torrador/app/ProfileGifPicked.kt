/*
 * Wraps a ProfileViewModel as a callback taking a ProfileImage and a byte array and forwarding
 * both, in that order, to onGifPicked.
 */
package com.torrador.app

import com.torrador.app.profile.ProfileImage
import com.torrador.app.profile.ProfileViewModel

private class ProfileGifPicked(
    private val viewModel: ProfileViewModel,
) : (ProfileImage, ByteArray) -> Unit {
    override fun invoke(
        image: ProfileImage,
        bytes: ByteArray,
    ) {
        viewModel.onGifPicked(image, bytes)
    }
}
