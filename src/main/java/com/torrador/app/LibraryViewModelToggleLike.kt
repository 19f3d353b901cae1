/*
 * Binds LibraryViewModel.toggleLike as a Function1 over String; invoke casts the stored receiver
 * and forwards the argument to toggleLike.
 */
package com.torrador.app

import com.torrador.app.library.LibraryViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class LibraryViewModelToggleLike(receiver: Any?) : FunctionReferenceImpl(1, receiver,
    LibraryViewModel::class.java, "toggleLike", "toggleLike(Ljava/lang/String;)V", 0), Function1<String, Any?> {
  override fun invoke(p0: String) {
    (receiver as LibraryViewModel).toggleLike(p0)
  }
}
