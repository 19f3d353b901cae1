/*
 * Accepts a SongComment or null and passes it as is to the view model's replyTo.
 */
package com.torrador.app

import com.torrador.app.comments.SongComment
import com.torrador.app.playback.NowPlayingViewModel

internal class MainActivityKt_SignedInApp_51_14_1_7_1(private val viewModel: NowPlayingViewModel) : Function1<SongComment?, Unit> {
  override fun invoke(p1: SongComment?) {
    viewModel.replyTo(p1)
  }
}
