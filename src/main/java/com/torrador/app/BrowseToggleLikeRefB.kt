/*
 * A second bound reference to BrowseViewModel.toggleLike with the same target, arity and
 * descriptor as BrowseToggleLikeRef; invoke forwards its String.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class BrowseToggleLikeRefB(receiver: BrowseViewModel) : FunctionReferenceImpl(1, receiver, BrowseViewModel::class.java, "toggleLike", "toggleLike(Ljava/lang/String;)V", 0), Function1<String, Any?> {
    override fun invoke(p0: String) {
        (receiver as BrowseViewModel).toggleLike(p0)
    }
}
