/*
 * Bound reference that forwards one string to FeedViewModel.artworkUrl and returns its result; the
 * name and signature strings describe that same target method.
 */
package com.torrador.app

import com.torrador.app.feed.FeedViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class SignedInAppArtworkUrl137(receiver: Any?) : FunctionReferenceImpl(1, receiver, FeedViewModel::class.java, "artworkUrl", "artworkUrl(Ljava/lang/String;)Ljava/lang/String;", 0), Function1<String, Any?> { override fun invoke(p0: String): String = (receiver as FeedViewModel).artworkUrl(p0) }
