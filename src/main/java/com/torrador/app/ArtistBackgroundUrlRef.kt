/*
 * Binds an ArtistPageViewModel as a one-argument function that returns whatever its backgroundUrl
 * gives for the passed String.
 */
package com.torrador.app

import com.torrador.app.artist.ArtistPageViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ArtistBackgroundUrlRef(receiver: Any) :
    FunctionReferenceImpl(1, receiver, ArtistPageViewModel::class.java, "backgroundUrl", "backgroundUrl(Ljava/lang/String;)Ljava/lang/String;", 0), (String) -> Any? {
    override operator fun invoke(p0: String): String {
        return (this.receiver as ArtistPageViewModel).backgroundUrl(p0)
    }
}
