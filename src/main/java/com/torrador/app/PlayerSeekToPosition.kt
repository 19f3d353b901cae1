/*
 * Targets the same PlayerViewModel.seekTo method with the same signature as PlayerSeekTo; each
 * Long passed to invoke reaches seekTo unchanged.
 */
package com.torrador.app

import com.torrador.app.playback.PlayerViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class PlayerSeekToPosition(
    receiver: Any,
) : FunctionReferenceImpl(1, receiver, PlayerViewModel::class.java, "seekTo", "seekTo(J)V", 0),
    Function1<Long, Any?> {
    override fun invoke(p1: Long) {
        (receiver as PlayerViewModel).seekTo(p1)
    }
}
