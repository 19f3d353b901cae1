/*
 * Binds LibraryViewModel.artworkUrl as a one-argument function; each invoke casts the stored
 * receiver and returns its possibly null URL string.
 */
package com.torrador.app

import com.torrador.app.library.LibraryViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class LibraryViewModelArtworkUrl2(receiver: Any?) : FunctionReferenceImpl(1, receiver,
    LibraryViewModel::class.java, "artworkUrl",
    "artworkUrl(Ljava/lang/String;)Ljava/lang/String;", 0), Function1<String, Any?> {
  override fun invoke(p0: String): String? = (receiver as LibraryViewModel).artworkUrl(p0)
}
