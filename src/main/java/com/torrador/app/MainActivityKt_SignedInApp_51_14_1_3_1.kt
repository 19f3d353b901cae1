/*
 * Passes each String it gets to onCommentDraftChange on the captured view model, returning
 * nothing.
 */
package com.torrador.app

import com.torrador.app.playback.NowPlayingViewModel

internal class MainActivityKt_SignedInApp_51_14_1_3_1(private val viewModel: NowPlayingViewModel) : Function1<String, Unit> {
  override fun invoke(p1: String) {
    viewModel.onCommentDraftChange(p1)
  }
}
