/*
 * Adapts the view model's deleteComment to a one-argument function, forwarding each SongComment it
 * receives unchanged.
 */
package com.torrador.app

import com.torrador.app.comments.SongComment
import com.torrador.app.playback.NowPlayingViewModel

internal class MainActivityKt_SignedInApp_51_11_5_1(private val viewModel: NowPlayingViewModel) : Function1<SongComment, Unit> {
  override fun invoke(p1: SongComment) {
    viewModel.deleteComment(p1)
  }
}
