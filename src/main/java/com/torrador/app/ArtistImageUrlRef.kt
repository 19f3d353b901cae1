/*
 * Binds an ArtistPageViewModel as a function that maps a String to the result of its
 * artistImageUrl.
 */
package com.torrador.app

import com.torrador.app.artist.ArtistPageViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ArtistImageUrlRef(receiver: Any) :
    FunctionReferenceImpl(1, receiver, ArtistPageViewModel::class.java, "artistImageUrl", "artistImageUrl(Ljava/lang/String;)Ljava/lang/String;", 0), (String) -> Any? {
    /**
     * Returns String, narrowing the Any? result that the function type declares.
     */
    override operator fun invoke(p0: String): String {
        return (this.receiver as ArtistPageViewModel).artistImageUrl(p0)
    }
}
