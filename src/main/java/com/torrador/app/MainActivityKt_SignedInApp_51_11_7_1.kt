/*
 * Forwards a nullable SongComment to replyTo, so callers may pass null as well as a comment.
 */
package com.torrador.app

import com.torrador.app.comments.SongComment
import com.torrador.app.playback.NowPlayingViewModel

internal class MainActivityKt_SignedInApp_51_11_7_1(private val viewModel: NowPlayingViewModel) : Function1<SongComment?, Unit> {
  override fun invoke(p1: SongComment?) {
    viewModel.replyTo(p1)
  }
}
