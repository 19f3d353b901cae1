/*
 * Function object over LibraryViewModel.artworkUrl: the receiver passed at construction is cast
 * back on every invoke, and the URL string is returned.
 */
package com.torrador.app

import kotlin.jvm.internal.FunctionReferenceImpl

internal class LibraryArtworkUrlC(
    receiver: com.torrador.app.library.LibraryViewModel,
) : FunctionReferenceImpl(1, receiver, com.torrador.app.library.LibraryViewModel::class.java, "artworkUrl", "artworkUrl(Ljava/lang/String;)Ljava/lang/String;", 0), (String) -> Any? {
    override fun invoke(p1: String): String = (receiver as com.torrador.app.library.LibraryViewModel).artworkUrl(p1)
}
