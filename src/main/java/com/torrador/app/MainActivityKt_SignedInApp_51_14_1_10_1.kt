/*
 * Forwards each Long it receives to the player view model's seekTo, returning nothing.
 */
package com.torrador.app

import com.torrador.app.playback.PlayerViewModel

internal class MainActivityKt_SignedInApp_51_14_1_10_1(private val viewModel: PlayerViewModel) : Function1<Long, Unit> {
  override fun invoke(p1: Long) {
    viewModel.seekTo(p1)
  }
}
