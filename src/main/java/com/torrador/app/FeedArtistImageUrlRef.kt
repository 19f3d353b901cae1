/*
 * Exposes FeedViewModel.artistImageUrl as a one-argument function bound to a fixed view model, and
 * returns its String result unchanged.
 */
package com.torrador.app

import com.torrador.app.feed.FeedViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class FeedArtistImageUrlRef(receiver: FeedViewModel) : FunctionReferenceImpl(1, receiver, FeedViewModel::class.java, "artistImageUrl", "artistImageUrl(Ljava/lang/String;)Ljava/lang/String;", 0), Function1<String, Any?> {
    override fun invoke(p0: String): String {
        return (receiver as FeedViewModel).artistImageUrl(p0)
    }
}
