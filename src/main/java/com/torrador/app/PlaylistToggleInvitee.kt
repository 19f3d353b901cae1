package com.torrador.app

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Binds toggleInvitee as a one-argument function: invoke forwards the string it gets to the
 * captured PlaylistViewModel, which decides how to toggle it.
 */
internal class PlaylistToggleInvitee(
    receiver: com.torrador.app.playlist.PlaylistViewModel,
) : FunctionReferenceImpl(1, receiver, com.torrador.app.playlist.PlaylistViewModel::class.java, "toggleInvitee", "toggleInvitee(Ljava/lang/String;)V", 0), (String) -> Any? {
    override fun invoke(p1: String) = (receiver as com.torrador.app.playlist.PlaylistViewModel).toggleInvitee(p1)
}
