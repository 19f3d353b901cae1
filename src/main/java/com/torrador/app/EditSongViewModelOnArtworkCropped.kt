/*
 * Adapts EditSongViewModel.onArtworkCropped to a function over a byte array; the cropped bytes go
 * to the cast receiver in one call.
 */
package com.torrador.app

import com.torrador.app.song.EditSongViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class EditSongViewModelOnArtworkCropped(receiver: Any?) : FunctionReferenceImpl(1, receiver,
    EditSongViewModel::class.java, "onArtworkCropped",
    "onArtworkCropped([B)V", 0), Function1<ByteArray, Any?> {
  override fun invoke(p0: ByteArray) {
    (receiver as EditSongViewModel).onArtworkCropped(p0)
  }
}
