/*
 * Exposes PlayerViewModel.toggleShuffle as a no-argument Function0; each invoke casts the stored
 * receiver and calls that method.
 */
package com.torrador.app

import com.torrador.app.playback.PlayerViewModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

private class PlayerToggleShuffle(
    receiver: Any,
) : FunctionReferenceImpl(0, receiver, PlayerViewModel::class.java, "toggleShuffle", "toggleShuffle()V", 0),
    Function0<Any?> {
    override fun invoke() {
        (receiver as PlayerViewModel).toggleShuffle()
    }
}
