/*
 * Binds the same target as FeedArtworkUrlRef: a FeedViewModel receiver, artworkUrl as the method,
 * and one String argument forwarded by invoke.
 */
package com.torrador.app

import com.torrador.app.feed.FeedViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class FeedArtworkUrlRefB(receiver: FeedViewModel) : FunctionReferenceImpl(1, receiver, FeedViewModel::class.java, "artworkUrl", "artworkUrl(Ljava/lang/String;)Ljava/lang/String;", 0), Function1<String, Any?> {
    override fun invoke(p0: String): String {
        return (receiver as FeedViewModel).artworkUrl(p0)
    }
}
