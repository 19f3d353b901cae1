/*
 * Binds a BrowseViewModel as a (String) -> String function that delegates each call to its
 * artistImageUrl.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class BrowseArtistImageUrlRef(receiver: Any) :
    FunctionReferenceImpl(1, receiver, BrowseViewModel::class.java, "artistImageUrl", "artistImageUrl(Ljava/lang/String;)Ljava/lang/String;", 0), (String) -> String {
    override operator fun invoke(p0: String): String {
        // A receiver that is not a BrowseViewModel makes this cast throw.
        return (this.receiver as BrowseViewModel).artistImageUrl(p0)
    }
}
