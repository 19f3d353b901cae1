/*
 * Adapts onArtworkCropped to a ByteArray lambda. The [B in its descriptor is the JVM form of a
 * byte array, matching the jpeg parameter.
 */
package com.torrador.app

import com.torrador.app.song.MySongsViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class MySongsArtworkCroppedRef(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, MySongsViewModel::class.java, "onArtworkCropped", "onArtworkCropped([B)V", 0),
    (ByteArray) -> Any? {
    override fun invoke(jpeg: ByteArray) = (receiver as MySongsViewModel).onArtworkCropped(jpeg)
}
