/*
 * Takes two Ints and passes them, in the same order, to moveQueueItem on the player view model.
 */
package com.torrador.app

import com.torrador.app.playback.PlayerViewModel

internal class MainActivityKt_SignedInApp_51_6_1_10_1(private val viewModel: PlayerViewModel) : Function2<Int, Int, Unit> {
  override fun invoke(p1: Int, p2: Int) {
    viewModel.moveQueueItem(p1, p2)
  }
}
