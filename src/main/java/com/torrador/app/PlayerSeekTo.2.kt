/*
 * Turns PlayerViewModel.seekTo, declared with a long parameter, into a Function1 over Long,
 * forwarding each position unchanged.
 */
package com.torrador.app

import com.torrador.app.playback.PlayerViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class PlayerSeekTo(
    receiver: Any,
) : FunctionReferenceImpl(1, receiver, PlayerViewModel::class.java, "seekTo", "seekTo(J)V", 0),
    Function1<Long, Any?> {
    override fun invoke(p1: Long) {
        (receiver as PlayerViewModel).seekTo(p1)
    }
}
