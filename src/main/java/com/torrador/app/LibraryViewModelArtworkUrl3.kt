/*
 * Exposes LibraryViewModel.artworkUrl as a string-to-nullable-string function; a receiver that is
 * not a LibraryViewModel makes invoke throw ClassCastException.
 */
package com.torrador.app

import com.torrador.app.library.LibraryViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class LibraryViewModelArtworkUrl3(receiver: Any?) : FunctionReferenceImpl(1, receiver,
    LibraryViewModel::class.java, "artworkUrl",
    "artworkUrl(Ljava/lang/String;)Ljava/lang/String;", 0), Function1<String, Any?> {
  override fun invoke(p0: String): String? = (receiver as LibraryViewModel).artworkUrl(p0)
}
