/*
 * Wraps togglePin as a function value, handing each SongComment straight to the captured view
 * model.
 */
package com.torrador.app

import com.torrador.app.comments.SongComment
import com.torrador.app.playback.NowPlayingViewModel

internal class MainActivityKt_SignedInApp_51_11_8_1(private val viewModel: NowPlayingViewModel) : Function1<SongComment, Unit> {
  override fun invoke(p1: SongComment) {
    viewModel.togglePin(p1)
  }
}
