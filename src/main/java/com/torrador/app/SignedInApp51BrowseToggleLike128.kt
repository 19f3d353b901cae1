/*
 * Bound one-argument action that forwards an id to BrowseViewModel.toggleLike.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The descriptor ends in V, marking a void method, so invoke yields Unit.
 */
private class SignedInApp51BrowseToggleLike128(
    viewModel: BrowseViewModel,
) : FunctionReferenceImpl(1, viewModel, BrowseViewModel::class.java, "toggleLike", "toggleLike(Ljava/lang/String;)V", 0),
    Function1<String, Any?> {
    override fun invoke(id: String) {
        (receiver as BrowseViewModel).toggleLike(id)
    }
}
