/*
 * Binds artworkUrl on a given LibraryViewModel, declaring arity 1 and a String-to-String
 * signature; invoke forwards the argument and returns the result.
 */
package com.torrador.app

import kotlin.jvm.internal.FunctionReferenceImpl

internal class LibraryArtworkUrlB(
    receiver: com.torrador.app.library.LibraryViewModel,
) : FunctionReferenceImpl(1, receiver, com.torrador.app.library.LibraryViewModel::class.java, "artworkUrl", "artworkUrl(Ljava/lang/String;)Ljava/lang/String;", 0), (String) -> Any? {
    override fun invoke(p1: String): String = (receiver as com.torrador.app.library.LibraryViewModel).artworkUrl(p1)
}
