/*
 * Packs a BrowseViewModel into a Function1 whose reference data names artworkUrl with a
 * String-to-String JVM signature.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/** Artwork URL builder, delegating to the browse view model. */
private class BrowseDestination3ArtworkUrl(
    viewModel: BrowseViewModel,
) : FunctionReferenceImpl(1, viewModel, BrowseViewModel::class.java, "artworkUrl", "artworkUrl(Ljava/lang/String;)Ljava/lang/String;", 0),
    Function1<String, Any?> {
    /**
     * The cast cannot fail, because the constructor only accepts a BrowseViewModel as receiver.
     */
    override fun invoke(id: String): String? = (receiver as BrowseViewModel).artworkUrl(id)
}
