/*
 * Wraps EditSongViewModel.onFeatureRemove as a one-argument function; invoke casts the bound
 * receiver to EditSongViewModel and forwards the string unchanged.
 */
package com.torrador.app

import com.torrador.app.song.EditSongViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class EditSongViewModelOnFeatureRemove(receiver: Any?) : FunctionReferenceImpl(1, receiver,
    EditSongViewModel::class.java, "onFeatureRemove",
    "onFeatureRemove(Ljava/lang/String;)V", 0), Function1<String, Any?> {
  override fun invoke(p0: String) {
    (receiver as EditSongViewModel).onFeatureRemove(p0)
  }
}
