package com.torrador.app

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Two-argument wrapper of moveTrack, with arity 2 and signature (II)V, passing both integers in
 * their original order to the view model.
 */
internal class PlaylistMoveTrack(
    receiver: com.torrador.app.playlist.PlaylistViewModel,
) : FunctionReferenceImpl(2, receiver, com.torrador.app.playlist.PlaylistViewModel::class.java, "moveTrack", "moveTrack(II)V", 0), (Int, Int) -> Any? {
    override fun invoke(p1: Int, p2: Int) = (receiver as com.torrador.app.playlist.PlaylistViewModel).moveTrack(p1, p2)
}
