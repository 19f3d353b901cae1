package com.torrador.app

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-argument callback bound to one PlaylistViewModel: arity 0 matches cancelEditing's empty
 * signature, and invoke simply triggers that call.
 */
internal class PlaylistCancelEditing(
    receiver: com.torrador.app.playlist.PlaylistViewModel,
) : FunctionReferenceImpl(0, receiver, com.torrador.app.playlist.PlaylistViewModel::class.java, "cancelEditing", "cancelEditing()V", 0), () -> Any? {
    override fun invoke() = (receiver as com.torrador.app.playlist.PlaylistViewModel).cancelEditing()
}
