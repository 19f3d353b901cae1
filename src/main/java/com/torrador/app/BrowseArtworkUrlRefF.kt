/*
 * A bound artworkUrl reference: arity 1 in the constructor matches the single String parameter in
 * the descriptor, and invoke forwards that parameter.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class BrowseArtworkUrlRefF(receiver: BrowseViewModel) : FunctionReferenceImpl(1, receiver, BrowseViewModel::class.java, "artworkUrl", "artworkUrl(Ljava/lang/String;)Ljava/lang/String;", 0), Function1<String, Any?> {
    override fun invoke(p0: String): String {
        return (receiver as BrowseViewModel).artworkUrl(p0)
    }
}
