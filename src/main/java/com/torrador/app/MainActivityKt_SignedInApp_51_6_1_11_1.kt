/*
 * No-argument callback whose only effect is calling toggleLike on the captured view model.
 */
package com.torrador.app

import com.torrador.app.playback.NowPlayingViewModel

internal class MainActivityKt_SignedInApp_51_6_1_11_1(private val viewModel: NowPlayingViewModel) : Function0<Unit> {
  override fun invoke() {
    viewModel.toggleLike()
  }
}
