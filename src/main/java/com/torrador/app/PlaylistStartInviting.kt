package com.torrador.app

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * No-argument action bound to startInviting: its arity and empty void signature match, and invoke
 * only forwards to the captured view model.
 */
internal class PlaylistStartInviting(
    receiver: com.torrador.app.playlist.PlaylistViewModel,
) : FunctionReferenceImpl(0, receiver, com.torrador.app.playlist.PlaylistViewModel::class.java, "startInviting", "startInviting()V", 0), () -> Any? {
    override fun invoke() = (receiver as com.torrador.app.playlist.PlaylistViewModel).startInviting()
}
