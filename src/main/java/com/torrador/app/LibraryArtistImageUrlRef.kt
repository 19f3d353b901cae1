/*
 * Binds a LibraryViewModel as a String-to-String function that forwards each call to
 * artistImageUrl.
 */
package com.torrador.app

import com.torrador.app.library.LibraryViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class LibraryArtistImageUrlRef(receiver: Any) :
    FunctionReferenceImpl(1, receiver, LibraryViewModel::class.java, "artistImageUrl", "artistImageUrl(Ljava/lang/String;)Ljava/lang/String;", 0), (String) -> Any? {
    override operator fun invoke(p0: String): String {
        // The receiver is cast on every call, so a wrong receiver fails only when the function is
        // invoked.
        return (this.receiver as LibraryViewModel).artistImageUrl(p0)
    }
}
