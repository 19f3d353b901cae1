/*
 * Forwards a track id and an explicit flag to onTrackExplicitChange. The arity of 2 in the base
 * constructor matches the two parameters of the (String, Boolean) lambda type.
 */
package com.torrador.app

import com.torrador.app.album.AlbumUploadViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class AlbumUploadTrackExplicitChangeRef(receiver: Any?) :
    FunctionReferenceImpl(2, receiver, AlbumUploadViewModel::class.java, "onTrackExplicitChange", "onTrackExplicitChange(Ljava/lang/String;Z)V", 0),
    (String, Boolean) -> Any? {
    override fun invoke(id: String, explicit: Boolean) = (receiver as AlbumUploadViewModel).onTrackExplicitChange(id, explicit)
}
