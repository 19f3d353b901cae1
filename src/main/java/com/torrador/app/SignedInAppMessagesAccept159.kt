/*
 * Bound reference that passes a string to MessagesViewModel.accept and returns Unit; the receiver
 * is cast at each call.
 */
package com.torrador.app

import com.torrador.app.messaging.MessagesViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class SignedInAppMessagesAccept159(receiver: Any?) : FunctionReferenceImpl(1, receiver, MessagesViewModel::class.java, "accept", "accept(Ljava/lang/String;)V", 0), Function1<String, Any?> { override fun invoke(p0: String): Unit = (receiver as MessagesViewModel).accept(p0) }
