/*
 * One-argument function bound to a CollabTrustViewModel; invoke casts the receiver and returns
 * avatarUrl for the given string without changing the value.
 */
package com.torrador.app

import com.torrador.app.messaging.CollabTrustViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class SignedInAppCollabTrustAvatarUrl168(receiver: Any?) : FunctionReferenceImpl(1, receiver, CollabTrustViewModel::class.java, "avatarUrl", "avatarUrl(Ljava/lang/String;)Ljava/lang/String;", 0), Function1<String, Any?> { override fun invoke(p0: String): String = (receiver as CollabTrustViewModel).avatarUrl(p0) }
