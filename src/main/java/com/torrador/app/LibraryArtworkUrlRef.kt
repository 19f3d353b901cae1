/*
 * Binds a LibraryViewModel as a one-argument function that returns its artworkUrl for the given
 * String.
 */
package com.torrador.app

import com.torrador.app.library.LibraryViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class LibraryArtworkUrlRef(receiver: Any) :
    FunctionReferenceImpl(1, receiver, LibraryViewModel::class.java, "artworkUrl", "artworkUrl(Ljava/lang/String;)Ljava/lang/String;", 0), (String) -> Any? {
    /**
     * Declares String, a narrower result than the Any? in the implemented function type.
     */
    override operator fun invoke(p0: String): String {
        return (this.receiver as LibraryViewModel).artworkUrl(p0)
    }
}
