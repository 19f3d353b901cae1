/*
 * Function1 adapter over BrowseViewModel.artworkUrl, built with the model as its receiver.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/** Resolve an artwork URL. */
private class SignedInApp51BrowseArtworkUrl124(
    viewModel: BrowseViewModel,
) : FunctionReferenceImpl(1, viewModel, BrowseViewModel::class.java, "artworkUrl", "artworkUrl(Ljava/lang/String;)Ljava/lang/String;", 0),
    Function1<String, Any?> {
    /**
     * Null from the model reaches the caller as null.
     */
    override fun invoke(id: String): String? = (receiver as BrowseViewModel).artworkUrl(id)
}
