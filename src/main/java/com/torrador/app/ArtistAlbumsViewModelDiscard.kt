/*
 * Wraps ArtistAlbumsViewModel.discard as a zero-argument function object; invoking it casts the
 * stored receiver and calls discard.
 */
package com.torrador.app

import com.torrador.app.album.ArtistAlbumsViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class ArtistAlbumsViewModelDiscard(receiver: Any?) : FunctionReferenceImpl(0, receiver,
    ArtistAlbumsViewModel::class.java, "discard", "discard()V", 0), Function0<Any?> {
  override fun invoke() {
    (receiver as ArtistAlbumsViewModel).discard()
  }
}
