/*
 * Reference bound to a FeedViewModel that passes a FeedTab to selectTab; the descriptor names the
 * feed package path of FeedTab.
 */
package com.torrador.app

import com.torrador.app.feed.FeedTab
import com.torrador.app.feed.FeedViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class SignedInAppSelectFeedTab139(receiver: Any?) : FunctionReferenceImpl(1, receiver, FeedViewModel::class.java, "selectTab", "selectTab(Lcom/torrador/app/feed/FeedTab;)V", 0), Function1<FeedTab, Any?> { override fun invoke(p0: FeedTab): Unit = (receiver as FeedViewModel).selectTab(p0) }
