/*
 * Exposes CreditsViewModel.open as a Function1 taking a SongWithArtist; invoke casts the bound
 * receiver, so a receiver of another type throws ClassCastException.
 */
package com.torrador.app

import com.torrador.app.song.CreditsViewModel
import com.torrador.app.song.SongWithArtist
import kotlin.jvm.internal.FunctionReferenceImpl

private class CreditsViewModelOpen(receiver: Any?) : FunctionReferenceImpl(1, receiver,
    CreditsViewModel::class.java, "open",
    "open(Lcom/torrador/app/song/SongWithArtist;)V", 0), Function1<SongWithArtist, Unit> {
  override fun invoke(p0: SongWithArtist) {
    (receiver as CreditsViewModel).open(p0)
  }
}
