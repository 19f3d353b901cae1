/*
 * Forwards a FeedTab to FeedViewModel.selectTab on a fixed view model; arity 1 matches the single
 * FeedTab parameter in the descriptor.
 */
package com.torrador.app

import com.torrador.app.feed.FeedTab
import com.torrador.app.feed.FeedViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class FeedSelectTabRef(receiver: FeedViewModel) : FunctionReferenceImpl(1, receiver, FeedViewModel::class.java, "selectTab", "selectTab(Lcom/torrador/app/feed/FeedTab;)V", 0), Function1<FeedTab, Any?> {
    override fun invoke(p0: FeedTab) {
        (receiver as FeedViewModel).selectTab(p0)
    }
}
