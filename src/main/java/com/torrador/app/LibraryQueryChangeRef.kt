/*
 * Binds a LibraryViewModel as a one-argument function that hands each String to
 * onLibraryQueryChange.
 */
package com.torrador.app

import com.torrador.app.library.LibraryViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class LibraryQueryChangeRef(receiver: Any) :
    FunctionReferenceImpl(1, receiver, LibraryViewModel::class.java, "onLibraryQueryChange", "onLibraryQueryChange(Ljava/lang/String;)V", 0), (String) -> Any? {
    /**
     * Returns Unit, and the String is forwarded without checks or trimming.
     */
    override operator fun invoke(p0: String) {
        (this.receiver as LibraryViewModel).onLibraryQueryChange(p0)
    }
}
