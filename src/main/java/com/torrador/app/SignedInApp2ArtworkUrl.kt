/*
 * Exposes BrowseViewModel.artworkUrl as a bound function value that takes an id string and returns
 * a nullable URL string.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/** Resolve an artwork URL. */
private class SignedInApp2ArtworkUrl(
    viewModel: BrowseViewModel,
) : FunctionReferenceImpl(1, viewModel, BrowseViewModel::class.java, "artworkUrl", "artworkUrl(Ljava/lang/String;)Ljava/lang/String;", 0),
    Function1<String, Any?> {
    /**
     * Each call goes to the model bound at construction.
     */
    override fun invoke(id: String): String? = (receiver as BrowseViewModel).artworkUrl(id)
}
