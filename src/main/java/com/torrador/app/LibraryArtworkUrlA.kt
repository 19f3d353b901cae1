/*
 * Exposes LibraryViewModel.artworkUrl as a one-argument function: invoke narrows the receiver back
 * to the view model and returns its string unchanged.
 */
package com.torrador.app

import kotlin.jvm.internal.FunctionReferenceImpl

internal class LibraryArtworkUrlA(
    receiver: com.torrador.app.library.LibraryViewModel,
) : FunctionReferenceImpl(1, receiver, com.torrador.app.library.LibraryViewModel::class.java, "artworkUrl", "artworkUrl(Ljava/lang/String;)Ljava/lang/String;", 0), (String) -> Any? {
    override fun invoke(p1: String): String = (receiver as com.torrador.app.library.LibraryViewModel).artworkUrl(p1)
}
