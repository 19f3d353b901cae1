/*
 * Binds BrowseViewModel.artworkUrl to one view model, so it can be passed around as a Function1 of
 * String.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class BrowseArtworkUrlRefB(receiver: BrowseViewModel) : FunctionReferenceImpl(1, receiver, BrowseViewModel::class.java, "artworkUrl", "artworkUrl(Ljava/lang/String;)Ljava/lang/String;", 0), Function1<String, Any?> {
    override fun invoke(p0: String): String {
        // The cast cannot fail, because the constructor accepts only a BrowseViewModel as
        // receiver.
        return (receiver as BrowseViewModel).artworkUrl(p0)
    }
}
