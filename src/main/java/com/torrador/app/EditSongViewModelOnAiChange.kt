/*
 * Wraps EditSongViewModel.onAiChange as a Boolean-taking function; invoke casts the bound receiver
 * and forwards the flag as given.
 */
package com.torrador.app

import com.torrador.app.song.EditSongViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class EditSongViewModelOnAiChange(receiver: Any?) : FunctionReferenceImpl(1, receiver,
    EditSongViewModel::class.java, "onAiChange", "onAiChange(Z)V", 0), Function1<Boolean, Any?> {
  override fun invoke(p0: Boolean) {
    (receiver as EditSongViewModel).onAiChange(p0)
  }
}
