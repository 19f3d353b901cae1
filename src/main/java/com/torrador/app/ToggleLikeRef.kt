/*
 * Binds a LibraryViewModel as a one-argument function that passes a String to toggleLike.
 */
package com.torrador.app

import com.torrador.app.library.LibraryViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ToggleLikeRef(receiver: Any) :
    FunctionReferenceImpl(1, receiver, LibraryViewModel::class.java, "toggleLike", "toggleLike(Ljava/lang/String;)V", 0), (String) -> Any? {
    /**
     * Returns Unit, which satisfies the Any? result of the function type.
     */
    override operator fun invoke(p0: String) {
        (this.receiver as LibraryViewModel).toggleLike(p0)
    }
}
