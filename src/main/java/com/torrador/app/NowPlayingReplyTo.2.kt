/*
 * Adapts NowPlayingViewModel.replyTo into a Function1 whose argument is a SongComment.
 */
package com.torrador.app

import com.torrador.app.comments.SongComment
import com.torrador.app.playback.NowPlayingViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class NowPlayingReplyTo(
    receiver: Any,
) : FunctionReferenceImpl(1, receiver, NowPlayingViewModel::class.java, "replyTo", "replyTo(Lcom/torrador/app/comments/SongComment;)V", 0),
    Function1<SongComment?, Any?> {
    /**
     * The parameter is nullable, so a null comment reaches replyTo unchanged, and the view model
     * decides how to handle it.
     */
    override fun invoke(p1: SongComment?) {
        (receiver as NowPlayingViewModel).replyTo(p1)
    }
}
