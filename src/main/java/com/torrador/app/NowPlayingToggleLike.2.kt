/*
 * Packages NowPlayingViewModel.toggleLike as a no-argument Function0, so any caller expecting a
 * plain action can trigger it without holding the view model.
 */
package com.torrador.app

import com.torrador.app.playback.NowPlayingViewModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

private class NowPlayingToggleLike(
    receiver: Any,
) : FunctionReferenceImpl(0, receiver, NowPlayingViewModel::class.java, "toggleLike", "toggleLike()V", 0),
    Function0<Any?> {
    override fun invoke() {
        (receiver as NowPlayingViewModel).toggleLike()
    }
}
