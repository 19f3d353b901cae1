/*
 * Reference bound to a MessagesViewModel whose invoke hands its string to decline and returns
 * Unit; a non-matching receiver throws ClassCastException.
 */
package com.torrador.app

import com.torrador.app.messaging.MessagesViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class SignedInAppMessagesDecline160(receiver: Any?) : FunctionReferenceImpl(1, receiver, MessagesViewModel::class.java, "decline", "decline(Ljava/lang/String;)V", 0), Function1<String, Any?> { override fun invoke(p0: String): Unit = (receiver as MessagesViewModel).decline(p0) }
