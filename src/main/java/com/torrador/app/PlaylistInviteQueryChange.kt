package com.torrador.app

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * One-argument string callback bound to onInviteQueryChange: each change in invite query text is
 * forwarded untouched to the captured PlaylistViewModel.
 */
internal class PlaylistInviteQueryChange(
    receiver: com.torrador.app.playlist.PlaylistViewModel,
) : FunctionReferenceImpl(1, receiver, com.torrador.app.playlist.PlaylistViewModel::class.java, "onInviteQueryChange", "onInviteQueryChange(Ljava/lang/String;)V", 0), (String) -> Any? {
    override fun invoke(p1: String) = (receiver as com.torrador.app.playlist.PlaylistViewModel).onInviteQueryChange(p1)
}
