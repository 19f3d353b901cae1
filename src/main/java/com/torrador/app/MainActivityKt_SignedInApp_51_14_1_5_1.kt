/*
 * Function value that hands each SongComment to the captured view model's deleteComment and
 * returns Unit.
 */
package com.torrador.app

import com.torrador.app.comments.SongComment
import com.torrador.app.playback.NowPlayingViewModel

internal class MainActivityKt_SignedInApp_51_14_1_5_1(private val viewModel: NowPlayingViewModel) : Function1<SongComment, Unit> {
  override fun invoke(p1: SongComment) {
    viewModel.deleteComment(p1)
  }
}
