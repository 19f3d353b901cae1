/*
 * Adapts EditSongViewModel.onGenreSelected to a Function1 over String; each invocation casts the
 * stored receiver and passes the selected genre straight through.
 */
package com.torrador.app

import com.torrador.app.song.EditSongViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class EditSongViewModelOnGenreSelected(receiver: Any?) : FunctionReferenceImpl(1, receiver,
    EditSongViewModel::class.java, "onGenreSelected",
    "onGenreSelected(Ljava/lang/String;)V", 0), Function1<String, Any?> {
  override fun invoke(p0: String) {
    (receiver as EditSongViewModel).onGenreSelected(p0)
  }
}
