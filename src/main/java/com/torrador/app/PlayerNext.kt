/*
 * Exposes PlayerViewModel.next as a no-argument Function0 that simply calls through to the
 * receiver on each invoke.
 */
package com.torrador.app

import com.torrador.app.playback.PlayerViewModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

private class PlayerNext(
    receiver: Any,
) : FunctionReferenceImpl(0, receiver, PlayerViewModel::class.java, "next", "next()V", 0),
    Function0<Any?> {
    override fun invoke() {
        (receiver as PlayerViewModel).next()
    }
}
