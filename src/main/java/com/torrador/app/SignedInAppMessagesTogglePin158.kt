/*
 * Bound reference that hands its string to MessagesViewModel.togglePin and returns Unit, casting
 * the stored receiver on each call.
 */
package com.torrador.app

import com.torrador.app.messaging.MessagesViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class SignedInAppMessagesTogglePin158(receiver: Any?) : FunctionReferenceImpl(1, receiver, MessagesViewModel::class.java, "togglePin", "togglePin(Ljava/lang/String;)V", 0), Function1<String, Any?> { override fun invoke(p0: String): Unit = (receiver as MessagesViewModel).togglePin(p0) }
