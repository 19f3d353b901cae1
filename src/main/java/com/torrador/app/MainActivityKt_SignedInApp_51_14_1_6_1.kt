/*
 * Forwards the String argument unchanged to toggleCommentLike on the view model it was built with.
 */
package com.torrador.app

import com.torrador.app.playback.NowPlayingViewModel

internal class MainActivityKt_SignedInApp_51_14_1_6_1(private val viewModel: NowPlayingViewModel) : Function1<String, Unit> {
  override fun invoke(p1: String) {
    viewModel.toggleCommentLike(p1)
  }
}
