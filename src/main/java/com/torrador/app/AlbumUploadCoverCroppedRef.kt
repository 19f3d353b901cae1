/*
 * Exposes onCoverCropped as a ByteArray lambda bound to one view model. Invoke hands the cropped
 * JPEG byte array straight to that view model.
 */
package com.torrador.app

import com.torrador.app.album.AlbumUploadViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class AlbumUploadCoverCroppedRef(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, AlbumUploadViewModel::class.java, "onCoverCropped", "onCoverCropped([B)V", 0),
    (ByteArray) -> Any? {
    override fun invoke(jpeg: ByteArray) = (receiver as AlbumUploadViewModel).onCoverCropped(jpeg)
}
