package com.torrador.app

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Binds commitTrackOrder with arity 0 and a void signature, so invoking it runs the view model's
 * commit on the captured instance.
 */
internal class PlaylistCommitTrackOrder(
    receiver: com.torrador.app.playlist.PlaylistViewModel,
) : FunctionReferenceImpl(0, receiver, com.torrador.app.playlist.PlaylistViewModel::class.java, "commitTrackOrder", "commitTrackOrder()V", 0), () -> Any? {
    override fun invoke() = (receiver as com.torrador.app.playlist.PlaylistViewModel).commitTrackOrder()
}
