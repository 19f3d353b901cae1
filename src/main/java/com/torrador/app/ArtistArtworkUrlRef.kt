/*
 * Binds an ArtistPageViewModel as a String-to-String function that forwards each call to its
 * artworkUrl.
 */
package com.torrador.app

import com.torrador.app.artist.ArtistPageViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ArtistArtworkUrlRef(receiver: Any) :
    FunctionReferenceImpl(1, receiver, ArtistPageViewModel::class.java, "artworkUrl", "artworkUrl(Ljava/lang/String;)Ljava/lang/String;", 0), (String) -> Any? {
    override operator fun invoke(p0: String): String {
        // The cast fails with ClassCastException for any other receiver type.
        return (this.receiver as ArtistPageViewModel).artworkUrl(p0)
    }
}
