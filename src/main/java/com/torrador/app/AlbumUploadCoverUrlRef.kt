/*
 * Bound one-argument reference to coverUrl. Unlike the setter references, invoke returns the view
 * model's String? result, so callers receive a nullable URL.
 */
package com.torrador.app

import com.torrador.app.album.AlbumUploadViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class AlbumUploadCoverUrlRef(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, AlbumUploadViewModel::class.java, "coverUrl", "coverUrl(Ljava/lang/String;)Ljava/lang/String;", 0),
    (String) -> Any? {
    override fun invoke(url: String): String? = (receiver as AlbumUploadViewModel).coverUrl(url)
}
