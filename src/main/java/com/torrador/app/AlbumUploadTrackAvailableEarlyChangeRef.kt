/*
 * Two-argument reference whose invoke passes a track id and an early-availability flag, in that
 * order, to onTrackAvailableEarlyChange on the bound album upload view model.
 */
package com.torrador.app

import com.torrador.app.album.AlbumUploadViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class AlbumUploadTrackAvailableEarlyChangeRef(receiver: Any?) :
    FunctionReferenceImpl(2, receiver, AlbumUploadViewModel::class.java, "onTrackAvailableEarlyChange", "onTrackAvailableEarlyChange(Ljava/lang/String;Z)V", 0),
    (String, Boolean) -> Any? {
    override fun invoke(id: String, early: Boolean) = (receiver as AlbumUploadViewModel).onTrackAvailableEarlyChange(id, early)
}
