/*
 * Returns authorAvatarUrl's result for the given String, exposing that lookup as a function value.
 */
package com.torrador.app

import com.torrador.app.playback.NowPlayingViewModel

internal class MainActivityKt_SignedInApp_51_14_1_2_1(private val viewModel: NowPlayingViewModel) : Function1<String, String> {
  override fun invoke(p1: String) = viewModel.authorAvatarUrl(p1)
}
