/*
 * Adapts LibraryViewModel.artworkUrl to a Function1 from String to a nullable String, casting the
 * bound receiver on every call.
 */
package com.torrador.app

import com.torrador.app.library.LibraryViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class LibraryViewModelArtworkUrl(receiver: Any?) : FunctionReferenceImpl(1, receiver,
    LibraryViewModel::class.java, "artworkUrl",
    "artworkUrl(Ljava/lang/String;)Ljava/lang/String;", 0), Function1<String, Any?> {
  override fun invoke(p0: String): String? = (receiver as LibraryViewModel).artworkUrl(p0)
}
