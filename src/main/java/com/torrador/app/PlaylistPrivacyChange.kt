package com.torrador.app

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Boolean callback bound to onPrivacyChange: invoke forwards the flag to the captured
 * PlaylistViewModel, and the Z in its signature marks that argument as a boolean.
 */
internal class PlaylistPrivacyChange(
    receiver: com.torrador.app.playlist.PlaylistViewModel,
) : FunctionReferenceImpl(1, receiver, com.torrador.app.playlist.PlaylistViewModel::class.java, "onPrivacyChange", "onPrivacyChange(Z)V", 0), (Boolean) -> Any? {
    override fun invoke(p1: Boolean) = (receiver as com.torrador.app.playlist.PlaylistViewModel).onPrivacyChange(p1)
}
