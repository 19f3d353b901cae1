/*
 * Bound reference to ArtistPageViewModel.artworkUrl, usable wherever a one-argument String
 * function is expected.
 */
package com.torrador.app

import com.torrador.app.artist.ArtistPageViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 1 matches Function1, and the descriptor records one String parameter and a String return.
 */
private class SignedInApp51ArtistArtworkUrl108(
    viewModel: ArtistPageViewModel,
) : FunctionReferenceImpl(1, viewModel, ArtistPageViewModel::class.java, "artworkUrl", "artworkUrl(Ljava/lang/String;)Ljava/lang/String;", 0),
    Function1<String, Any?> {
    override fun invoke(id: String): String? = (receiver as ArtistPageViewModel).artworkUrl(id)
}
