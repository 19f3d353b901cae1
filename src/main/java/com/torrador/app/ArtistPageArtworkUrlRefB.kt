/*
 * Exposes ArtistPageViewModel.artworkUrl as a one-argument function value bound to a single view
 * model instance.
 */
package com.torrador.app

import com.torrador.app.artist.ArtistPageViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ArtistPageArtworkUrlRefB(receiver: ArtistPageViewModel) : FunctionReferenceImpl(1, receiver, ArtistPageViewModel::class.java, "artworkUrl", "artworkUrl(Ljava/lang/String;)Ljava/lang/String;", 0), Function1<String, Any?> {
    override fun invoke(p0: String): String {
        // Each call goes to the receiver stored at construction and returns its String as is.
        return (receiver as ArtistPageViewModel).artworkUrl(p0)
    }
}
