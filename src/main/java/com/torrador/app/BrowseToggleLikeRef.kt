/*
 * Wraps BrowseViewModel.toggleLike as a Function1 of String, so each call runs toggleLike on the
 * bound view model and returns Unit.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class BrowseToggleLikeRef(receiver: BrowseViewModel) : FunctionReferenceImpl(1, receiver, BrowseViewModel::class.java, "toggleLike", "toggleLike(Ljava/lang/String;)V", 0), Function1<String, Any?> {
    override fun invoke(p0: String) {
        (receiver as BrowseViewModel).toggleLike(p0)
    }
}
