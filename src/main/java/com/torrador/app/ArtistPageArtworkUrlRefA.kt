/*
 * Adapts one ArtistPageViewModel into a Function1 that turns a String argument into the String its
 * artworkUrl returns.
 */
package com.torrador.app

import com.torrador.app.artist.ArtistPageViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ArtistPageArtworkUrlRefA(receiver: ArtistPageViewModel) : FunctionReferenceImpl(1, receiver, ArtistPageViewModel::class.java, "artworkUrl", "artworkUrl(Ljava/lang/String;)Ljava/lang/String;", 0), Function1<String, Any?> {
    override fun invoke(p0: String): String {
        // The argument reaches artworkUrl unchanged, and this class keeps no results of its own.
        return (receiver as ArtistPageViewModel).artworkUrl(p0)
    }
}
