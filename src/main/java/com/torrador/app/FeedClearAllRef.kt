/*
 * Packages FeedViewModel.clearAll as a no-argument function value tied to one view model instance,
 * for callers that take a Function0.
 */
package com.torrador.app

import com.torrador.app.feed.FeedViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound function reference to FeedViewModel.clearAll().
internal class FeedClearAllRef(receiver: FeedViewModel) : FunctionReferenceImpl(0, receiver, FeedViewModel::class.java, "clearAll", "clearAll()V", 0), Function0<Any?> {
    override fun invoke() {
        (receiver as FeedViewModel).clearAll()
    }
}
