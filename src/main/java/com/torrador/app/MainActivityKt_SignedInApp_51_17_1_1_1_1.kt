/*
 * Hands the Long it receives to seekTo on the player view model held from construction.
 */
package com.torrador.app

import com.torrador.app.playback.PlayerViewModel

internal class MainActivityKt_SignedInApp_51_17_1_1_1_1(private val viewModel: PlayerViewModel) : Function1<Long, Unit> {
  override fun invoke(p1: Long) {
    viewModel.seekTo(p1)
  }
}
