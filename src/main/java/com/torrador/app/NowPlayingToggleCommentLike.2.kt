/*
 * Exposes NowPlayingViewModel.toggleCommentLike as a Function1 over String; each invoke hands its
 * String argument to that method on the stored receiver.
 */
package com.torrador.app

import com.torrador.app.playback.NowPlayingViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class NowPlayingToggleCommentLike(
    receiver: Any,
) : FunctionReferenceImpl(1, receiver, NowPlayingViewModel::class.java, "toggleCommentLike", "toggleCommentLike(Ljava/lang/String;)V", 0),
    Function1<String, Any?> {
    override fun invoke(p1: String) {
        (receiver as NowPlayingViewModel).toggleCommentLike(p1)
    }
}
