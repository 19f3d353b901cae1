/*
 * Exposes EditSongViewModel.onDescriptionChange as a one-argument function; each call casts the
 * bound receiver and hands it the new description text.
 */
package com.torrador.app

import com.torrador.app.song.EditSongViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class EditSongViewModelOnDescriptionChange(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, EditSongViewModel::class.java,
    "onDescriptionChange", "onDescriptionChange(Ljava/lang/String;)V", 0), Function1<String, Any?> {
  override fun invoke(p0: String) {
    (receiver as EditSongViewModel).onDescriptionChange(p0)
  }
}
