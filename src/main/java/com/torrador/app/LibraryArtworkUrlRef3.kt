/*
 * Binds a LibraryViewModel as a one-argument function that returns the result of artworkUrl for
 * its String.
 */
package com.torrador.app

import com.torrador.app.library.LibraryViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 1 matches the single String parameter of invoke.
 */
internal class LibraryArtworkUrlRef3(receiver: Any) :
    FunctionReferenceImpl(1, receiver, LibraryViewModel::class.java, "artworkUrl", "artworkUrl(Ljava/lang/String;)Ljava/lang/String;", 0), (String) -> Any? {
    override operator fun invoke(p0: String): String {
        return (this.receiver as LibraryViewModel).artworkUrl(p0)
    }
}
