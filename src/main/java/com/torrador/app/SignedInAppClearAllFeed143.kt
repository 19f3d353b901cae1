/*
 * Zero-argument reference bound to a FeedViewModel; invoke calls clearAll on it, matching the
 * arity 0 and Function0 type.
 */
package com.torrador.app

import com.torrador.app.feed.FeedViewModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

private class SignedInAppClearAllFeed143(receiver: Any?) : FunctionReferenceImpl(0, receiver, FeedViewModel::class.java, "clearAll", "clearAll()V", 0), Function0<Any?> { override fun invoke(): Unit = (receiver as FeedViewModel).clearAll() }
