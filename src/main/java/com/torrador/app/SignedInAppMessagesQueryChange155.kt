/*
 * Bound reference forwarding each string to MessagesViewModel.onQueryChange; it returns Unit and
 * keeps no state beyond the receiver.
 */
package com.torrador.app

import com.torrador.app.messaging.MessagesViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class SignedInAppMessagesQueryChange155(receiver: Any?) : FunctionReferenceImpl(1, receiver, MessagesViewModel::class.java, "onQueryChange", "onQueryChange(Ljava/lang/String;)V", 0), Function1<String, Any?> { override fun invoke(p0: String): Unit = (receiver as MessagesViewModel).onQueryChange(p0) }
