/*
 * Adapts onHideTrackNamesChange to a (Boolean) -> Any? lambda. The arity of 1 and the descriptor
 * string name that same method and its Boolean parameter.
 */
package com.torrador.app

import com.torrador.app.album.AlbumUploadViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class AlbumUploadHideTrackNamesChangeRef(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, AlbumUploadViewModel::class.java, "onHideTrackNamesChange", "onHideTrackNamesChange(Z)V", 0),
    (Boolean) -> Any? {
    override fun invoke(value: Boolean) = (receiver as AlbumUploadViewModel).onHideTrackNamesChange(value)
}
