package com.torrador.app

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-argument reference to toggleSave: each invoke calls it once on the PlaylistViewModel given
 * at construction.
 */
internal class PlaylistToggleSave(
    receiver: com.torrador.app.playlist.PlaylistViewModel,
) : FunctionReferenceImpl(0, receiver, com.torrador.app.playlist.PlaylistViewModel::class.java, "toggleSave", "toggleSave()V", 0), () -> Any? {
    override fun invoke() = (receiver as com.torrador.app.playlist.PlaylistViewModel).toggleSave()
}
