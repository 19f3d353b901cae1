package com.torrador.app

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity-0 reference to saveDetails on one PlaylistViewModel, so a button can hold it as a
 * no-argument action that forwards the call.
 */
internal class PlaylistSaveDetails(
    receiver: com.torrador.app.playlist.PlaylistViewModel,
) : FunctionReferenceImpl(0, receiver, com.torrador.app.playlist.PlaylistViewModel::class.java, "saveDetails", "saveDetails()V", 0), () -> Any? {
    override fun invoke() = (receiver as com.torrador.app.playlist.PlaylistViewModel).saveDetails()
}
