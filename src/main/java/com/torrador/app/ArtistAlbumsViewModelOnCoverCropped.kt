/*
 * A (ByteArray) -> Unit callback that hands each array to the receiver's onCoverCropped.
 */
package com.torrador.app

import com.torrador.app.album.ArtistAlbumsViewModel

private class ArtistAlbumsViewModelOnCoverCropped(private val receiver: ArtistAlbumsViewModel) : (ByteArray) -> Unit {
    override fun invoke(p0: ByteArray) = receiver.onCoverCropped(p0)
}
