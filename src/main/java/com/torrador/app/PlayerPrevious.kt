/*
 * Presents PlayerViewModel.previous as a no-argument Function0; each invoke casts the stored
 * receiver and calls that method once.
 */
package com.torrador.app

import com.torrador.app.playback.PlayerViewModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

private class PlayerPrevious(
    receiver: Any,
) : FunctionReferenceImpl(0, receiver, PlayerViewModel::class.java, "previous", "previous()V", 0),
    Function0<Any?> {
    override fun invoke() {
        (receiver as PlayerViewModel).previous()
    }
}
