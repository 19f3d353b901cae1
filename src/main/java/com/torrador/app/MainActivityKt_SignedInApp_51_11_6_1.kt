/*
 * Function object that passes each String it is given to the view model's toggleCommentLike.
 */
package com.torrador.app

import com.torrador.app.playback.NowPlayingViewModel

internal class MainActivityKt_SignedInApp_51_11_6_1(private val viewModel: NowPlayingViewModel) : Function1<String, Unit> {
  override fun invoke(p1: String) {
    viewModel.toggleCommentLike(p1)
  }
}
