/*
 * Exposes NowPlayingViewModel.onCommentDraftChange as a Function1 over String, passing each draft
 * text through to the view model unchanged.
 */
package com.torrador.app

import com.torrador.app.playback.NowPlayingViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class NowPlayingCommentDraftChange(
    receiver: Any,
) : FunctionReferenceImpl(1, receiver, NowPlayingViewModel::class.java, "onCommentDraftChange", "onCommentDraftChange(Ljava/lang/String;)V", 0),
    Function1<String, Any?> {
    override fun invoke(p1: String) {
        (receiver as NowPlayingViewModel).onCommentDraftChange(p1)
    }
}
