/*
 * Binds EditSongViewModel.onTitleChange as a one-argument function; invoke casts the bound
 * receiver and forwards the new title string without changes.
 */
package com.torrador.app

import com.torrador.app.song.EditSongViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class EditSongViewModelOnTitleChange(receiver: Any?) : FunctionReferenceImpl(1, receiver,
    EditSongViewModel::class.java, "onTitleChange", "onTitleChange(Ljava/lang/String;)V", 0), Function1<String, Any?> {
  override fun invoke(p0: String) {
    (receiver as EditSongViewModel).onTitleChange(p0)
  }
}
