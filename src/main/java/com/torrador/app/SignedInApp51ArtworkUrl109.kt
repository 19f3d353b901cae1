/*
 * Bound function from an id to ArtistPageViewModel.artworkUrl.
 */
package com.torrador.app

import com.torrador.app.artist.ArtistPageViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Takes an ArtistPageViewModel rather than the browse model, so lookups go through the artist page
 * model.
 */
private class SignedInApp51ArtworkUrl109(
    viewModel: ArtistPageViewModel,
) : FunctionReferenceImpl(1, viewModel, ArtistPageViewModel::class.java, "artworkUrl", "artworkUrl(Ljava/lang/String;)Ljava/lang/String;", 0),
    Function1<String, Any?> {
    override fun invoke(id: String): String? = (receiver as ArtistPageViewModel).artworkUrl(id)
}
