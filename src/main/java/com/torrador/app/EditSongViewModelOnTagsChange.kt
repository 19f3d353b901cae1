/*
 * Exposes EditSongViewModel.onTagsChange as a function over a list of strings; the list reaches
 * the cast receiver as the same reference.
 */
package com.torrador.app

import com.torrador.app.song.EditSongViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class EditSongViewModelOnTagsChange(receiver: Any?) : FunctionReferenceImpl(1, receiver,
    EditSongViewModel::class.java, "onTagsChange",
    "onTagsChange(Ljava/util/List;)V", 0), Function1<List<String>, Any?> {
  override fun invoke(p0: List<String>) {
    (receiver as EditSongViewModel).onTagsChange(p0)
  }
}
