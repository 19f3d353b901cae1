/*
 * Binds a LibraryViewModel as a String-to-String function that delegates to artworkUrl.
 */
package com.torrador.app

import com.torrador.app.library.LibraryViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class LibraryArtworkUrlRef4(receiver: Any) :
    FunctionReferenceImpl(1, receiver, LibraryViewModel::class.java, "artworkUrl", "artworkUrl(Ljava/lang/String;)Ljava/lang/String;", 0), (String) -> Any? {
    override operator fun invoke(p0: String): String {
        // Nothing is cached here, so each invocation calls artworkUrl again.
        return (this.receiver as LibraryViewModel).artworkUrl(p0)
    }
}
