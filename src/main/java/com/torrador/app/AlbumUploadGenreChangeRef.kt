/*
 * Lets UI code call onGenreChange as a String lambda. The receiver is cast to AlbumUploadViewModel
 * on each invoke, so a receiver of another type fails there.
 */
package com.torrador.app

import com.torrador.app.album.AlbumUploadViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class AlbumUploadGenreChangeRef(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, AlbumUploadViewModel::class.java, "onGenreChange", "onGenreChange(Ljava/lang/String;)V", 0),
    (String) -> Any? {
    override fun invoke(genre: String) = (receiver as AlbumUploadViewModel).onGenreChange(genre)
}
