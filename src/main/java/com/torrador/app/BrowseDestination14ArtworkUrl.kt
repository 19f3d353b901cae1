/*
 * Binds a BrowseViewModel as a one-argument function that turns an id into that model's artworkUrl
 * result.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/** Resolve an artwork URL. */
private class BrowseDestination14ArtworkUrl(
    viewModel: BrowseViewModel,
) : FunctionReferenceImpl(1, viewModel, BrowseViewModel::class.java, "artworkUrl", "artworkUrl(Ljava/lang/String;)Ljava/lang/String;", 0),
    Function1<String, Any?> {
    /**
     * A null URL from the model passes straight through to the caller.
     */
    override fun invoke(id: String): String? = (receiver as BrowseViewModel).artworkUrl(id)
}
