/*
 * Forwards each SongComment unchanged to togglePin on the view model captured at construction.
 */
package com.torrador.app

import com.torrador.app.comments.SongComment
import com.torrador.app.playback.NowPlayingViewModel

internal class MainActivityKt_SignedInApp_51_14_1_8_1(private val viewModel: NowPlayingViewModel) : Function1<SongComment, Unit> {
  override fun invoke(p1: SongComment) {
    viewModel.togglePin(p1)
  }
}
