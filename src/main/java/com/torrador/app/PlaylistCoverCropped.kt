package com.torrador.app

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Hands a cropped image, as a byte array, to PlaylistViewModel.onCoverCropped; the array is passed
 * as is, and the signature declares no return value.
 */
internal class PlaylistCoverCropped(
    receiver: com.torrador.app.playlist.PlaylistViewModel,
) : FunctionReferenceImpl(1, receiver, com.torrador.app.playlist.PlaylistViewModel::class.java, "onCoverCropped", "onCoverCropped([B)V", 0), (ByteArray) -> Any? {
    override fun invoke(p1: ByteArray) = (receiver as com.torrador.app.playlist.PlaylistViewModel).onCoverCropped(p1)
}
