/*
 * Wraps NowPlayingViewModel.togglePin as a Function1 over SongComment.
 */
package com.torrador.app

import com.torrador.app.comments.SongComment
import com.torrador.app.playback.NowPlayingViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class NowPlayingTogglePin(
    receiver: Any,
) : FunctionReferenceImpl(1, receiver, NowPlayingViewModel::class.java, "togglePin", "togglePin(Lcom/torrador/app/comments/SongComment;)V", 0),
    Function1<SongComment, Any?> {
    /**
     * The stored receiver is cast on every call, so passing anything other than a
     * NowPlayingViewModel at construction fails only here.
     */
    override fun invoke(p1: SongComment) {
        (receiver as NowPlayingViewModel).togglePin(p1)
    }
}
