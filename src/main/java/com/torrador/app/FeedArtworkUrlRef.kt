/*
 * Turns a FeedViewModel into a String-to-String function value.
 */
package com.torrador.app

import com.torrador.app.feed.FeedViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound function reference to FeedViewModel.artworkUrl(key).
internal class FeedArtworkUrlRef(receiver: FeedViewModel) : FunctionReferenceImpl(1, receiver, FeedViewModel::class.java, "artworkUrl", "artworkUrl(Ljava/lang/String;)Ljava/lang/String;", 0), Function1<String, Any?> {
    /**
     * Every call runs artworkUrl on the view model given at construction, never on another
     * instance.
     */
    override fun invoke(p0: String): String {
        return (receiver as FeedViewModel).artworkUrl(p0)
    }
}
