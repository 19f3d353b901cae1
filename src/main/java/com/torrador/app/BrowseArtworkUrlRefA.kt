/*
 * Turns a BrowseViewModel into a String-to-String function value whose calls go straight to its
 * artworkUrl.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound function reference to BrowseViewModel.artworkUrl(key).
internal class BrowseArtworkUrlRefA(receiver: BrowseViewModel) : FunctionReferenceImpl(1, receiver, BrowseViewModel::class.java, "artworkUrl", "artworkUrl(Ljava/lang/String;)Ljava/lang/String;", 0), Function1<String, Any?> {
    /**
     * invoke narrows the Any? result declared by Function1 to String, which Kotlin allows in an
     * override.
     */
    override fun invoke(p0: String): String {
        return (receiver as BrowseViewModel).artworkUrl(p0)
    }
}
