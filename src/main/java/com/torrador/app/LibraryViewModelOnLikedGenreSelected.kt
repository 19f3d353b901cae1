/*
 * Wraps LibraryViewModel.onLikedGenreSelected as a function over a nullable String; invoke
 * forwards null as well as a genre to the cast receiver.
 */
package com.torrador.app

import com.torrador.app.library.LibraryViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class LibraryViewModelOnLikedGenreSelected(receiver: Any?) : FunctionReferenceImpl(1,
    receiver, LibraryViewModel::class.java, "onLikedGenreSelected",
    "onLikedGenreSelected(Ljava/lang/String;)V", 0), Function1<String?, Any?> {
  override fun invoke(p0: String?) {
    (receiver as LibraryViewModel).onLikedGenreSelected(p0)
  }
}
