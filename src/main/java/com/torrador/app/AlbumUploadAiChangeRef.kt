/*
 * Wraps an AlbumUploadViewModel as a one-argument Boolean lambda. Each invoke casts the bound
 * receiver and forwards the flag to onAiChange.
 */
package com.torrador.app

import com.torrador.app.album.AlbumUploadViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class AlbumUploadAiChangeRef(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, AlbumUploadViewModel::class.java, "onAiChange", "onAiChange(Z)V", 0),
    (Boolean) -> Any? {
    override fun invoke(value: Boolean) = (receiver as AlbumUploadViewModel).onAiChange(value)
}
