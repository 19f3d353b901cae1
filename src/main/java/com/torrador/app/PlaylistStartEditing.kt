package com.torrador.app

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Captures a PlaylistViewModel and exposes startEditing as a zero-argument function; invoke casts
 * the receiver back and makes the call.
 */
internal class PlaylistStartEditing(
    receiver: com.torrador.app.playlist.PlaylistViewModel,
) : FunctionReferenceImpl(0, receiver, com.torrador.app.playlist.PlaylistViewModel::class.java, "startEditing", "startEditing()V", 0), () -> Any? {
    override fun invoke() = (receiver as com.torrador.app.playlist.PlaylistViewModel).startEditing()
}
