/*
 * Binds one AlbumUploadViewModel and forwards each title string to its onTitleChange. The name and
 * descriptor passed to the base class describe that target.
 */
package com.torrador.app

import com.torrador.app.album.AlbumUploadViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class AlbumUploadTitleChangeRef(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, AlbumUploadViewModel::class.java, "onTitleChange", "onTitleChange(Ljava/lang/String;)V", 0),
    (String) -> Any? {
    override fun invoke(title: String) = (receiver as AlbumUploadViewModel).onTitleChange(title)
}
