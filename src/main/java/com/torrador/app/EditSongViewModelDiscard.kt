/*
 * Binds EditSongViewModel.discard as a no-argument callback; each invocation casts the stored
 * receiver and calls discard on it.
 */
package com.torrador.app

import com.torrador.app.song.EditSongViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class EditSongViewModelDiscard(receiver: Any?) : FunctionReferenceImpl(0, receiver,
    EditSongViewModel::class.java, "discard", "discard()V", 0), Function0<Any?> {
  override fun invoke() {
    (receiver as EditSongViewModel).discard()
  }
}
