/*
 * Turns NowPlayingViewModel.deleteComment into a one-argument function over SongComment.
 */
package com.torrador.app

import com.torrador.app.comments.SongComment
import com.torrador.app.playback.NowPlayingViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class NowPlayingDeleteComment(
    receiver: Any,
) : FunctionReferenceImpl(1, receiver, NowPlayingViewModel::class.java, "deleteComment", "deleteComment(Lcom/torrador/app/comments/SongComment;)V", 0),
    Function1<SongComment, Any?> {
    /**
     * The cast throws ClassCastException if the receiver given at construction is not a
     * NowPlayingViewModel; otherwise the comment is forwarded as is.
     */
    override fun invoke(p1: SongComment) {
        (receiver as NowPlayingViewModel).deleteComment(p1)
    }
}
