/*
 * Turns LibraryViewModel.toggleLike into a one-argument callback: invoke forwards the string, and
 * the void signature means nothing useful is returned.
 */
package com.torrador.app

import kotlin.jvm.internal.FunctionReferenceImpl

internal class LibraryToggleLike(
    receiver: com.torrador.app.library.LibraryViewModel,
) : FunctionReferenceImpl(1, receiver, com.torrador.app.library.LibraryViewModel::class.java, "toggleLike", "toggleLike(Ljava/lang/String;)V", 0), (String) -> Any? {
    override fun invoke(p1: String) = (receiver as com.torrador.app.library.LibraryViewModel).toggleLike(p1)
}
