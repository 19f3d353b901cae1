/*
 * Turns a FeedViewModel held as the receiver into a one-argument function; invoke casts the
 * receiver and returns artistImageUrl of the given string.
 */
package com.torrador.app

import com.torrador.app.feed.FeedViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class SignedInAppArtistImageUrl138(receiver: Any?) : FunctionReferenceImpl(1, receiver, FeedViewModel::class.java, "artistImageUrl", "artistImageUrl(Ljava/lang/String;)Ljava/lang/String;", 0), Function1<String, Any?> { override fun invoke(p0: String): String = (receiver as FeedViewModel).artistImageUrl(p0) }
