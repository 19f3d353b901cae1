/*
 * No-argument callback that calls togglePlayPause on the captured player view model.
 */
package com.torrador.app

import com.torrador.app.playback.PlayerViewModel

internal class MainActivityKt_SignedInApp_51_6_1_2_1(private val viewModel: PlayerViewModel) : Function0<Unit> {
  override fun invoke() {
    viewModel.togglePlayPause()
  }
}
