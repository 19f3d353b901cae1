/*
 * Bound function from an id to BrowseViewModel.artworkUrl, returning whatever nullable string the
 * model gives.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 1 here must agree with Function1 and with the single-String descriptor.
 */
private class SignedInApp51ArtworkUrl13(
    viewModel: BrowseViewModel,
) : FunctionReferenceImpl(1, viewModel, BrowseViewModel::class.java, "artworkUrl", "artworkUrl(Ljava/lang/String;)Ljava/lang/String;", 0),
    Function1<String, Any?> {
    override fun invoke(id: String): String? = (receiver as BrowseViewModel).artworkUrl(id)
}
