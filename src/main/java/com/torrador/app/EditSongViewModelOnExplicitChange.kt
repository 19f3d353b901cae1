/*
 * Binds EditSongViewModel.onExplicitChange as a Function1 over Boolean, so a toggle can call it
 * with the new value through the cast receiver.
 */
package com.torrador.app

import com.torrador.app.song.EditSongViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class EditSongViewModelOnExplicitChange(receiver: Any?) : FunctionReferenceImpl(1, receiver,
    EditSongViewModel::class.java, "onExplicitChange",
    "onExplicitChange(Z)V", 0), Function1<Boolean, Any?> {
  override fun invoke(p0: Boolean) {
    (receiver as EditSongViewModel).onExplicitChange(p0)
  }
}
