/*
 * No-argument callback that calls closeNowPlaying on the captured navigation view model.
 */
package com.torrador.app

import com.torrador.app.ui.navigation.NavigationViewModel

internal class MainActivityKt_SignedInApp_51_6_1_1_1(private val viewModel: NavigationViewModel) : Function0<Unit> {
  override fun invoke() {
    viewModel.closeNowPlaying()
  }
}
