/*
 * Forwards a track id and its new title to onTrackTitleChange. Both are Strings, so callers must
 * keep the id first and the title second.
 */
package com.torrador.app

import com.torrador.app.album.AlbumUploadViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class AlbumUploadTrackTitleChangeRef(receiver: Any?) :
    FunctionReferenceImpl(2, receiver, AlbumUploadViewModel::class.java, "onTrackTitleChange", "onTrackTitleChange(Ljava/lang/String;Ljava/lang/String;)V", 0),
    (String, String) -> Any? {
    override fun invoke(id: String, title: String) = (receiver as AlbumUploadViewModel).onTrackTitleChange(id, title)
}
