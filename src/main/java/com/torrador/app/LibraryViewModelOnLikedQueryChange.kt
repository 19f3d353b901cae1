/*
 * Adapts LibraryViewModel.onLikedQueryChange to a one-argument function; each call casts the bound
 * receiver and hands it the query text unchanged.
 */
package com.torrador.app

import com.torrador.app.library.LibraryViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class LibraryViewModelOnLikedQueryChange(receiver: Any?) : FunctionReferenceImpl(1, receiver,
    LibraryViewModel::class.java, "onLikedQueryChange",
    "onLikedQueryChange(Ljava/lang/String;)V", 0), Function1<String, Any?> {
  override fun invoke(p0: String) {
    (receiver as LibraryViewModel).onLikedQueryChange(p0)
  }
}
