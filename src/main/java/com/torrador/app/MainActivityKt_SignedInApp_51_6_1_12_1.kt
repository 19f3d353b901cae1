/*
 * Forwards each SongWithArtist it receives to open on the credits view model it holds.
 */
package com.torrador.app

import com.torrador.app.song.CreditsViewModel
import com.torrador.app.song.SongWithArtist

internal class MainActivityKt_SignedInApp_51_6_1_12_1(private val viewModel: CreditsViewModel) : Function1<SongWithArtist, Unit> {
  override fun invoke(p1: SongWithArtist) {
    viewModel.open(p1)
  }
}
