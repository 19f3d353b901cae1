/*
 * Wraps EditSongViewModel.save as a no-argument callback that casts the bound receiver and calls
 * save.
 */
package com.torrador.app

import com.torrador.app.song.EditSongViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class EditSongViewModelSave(receiver: Any?) : FunctionReferenceImpl(0, receiver,
    EditSongViewModel::class.java, "save", "save()V", 0), Function0<Any?> {
  override fun invoke() {
    (receiver as EditSongViewModel).save()
  }
}
