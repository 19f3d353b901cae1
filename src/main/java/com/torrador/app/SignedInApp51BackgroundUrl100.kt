/*
 * Bound function from an id to ArtistPageViewModel.backgroundUrl, with internal visibility so
 * other files in the module can build it.
 */
package com.torrador.app

import com.torrador.app.artist.ArtistPageViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/** The artist's background URL. */
internal class SignedInApp51BackgroundUrl100(
    viewModel: ArtistPageViewModel,
) : FunctionReferenceImpl(1, viewModel, ArtistPageViewModel::class.java, "backgroundUrl", "backgroundUrl(Ljava/lang/String;)Ljava/lang/String;", 0),
    Function1<String, Any?> {
    /**
     * Null from the model reaches the caller as null.
     */
    override fun invoke(id: String): String? = (receiver as ArtistPageViewModel).backgroundUrl(id)
}
