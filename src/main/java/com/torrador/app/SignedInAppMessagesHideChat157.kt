/*
 * One-argument reference bound to a MessagesViewModel that passes a ConversationSummary to
 * hideChat; the signature string spells out that class's package path, so moving it needs an edit
 * here.
 */
package com.torrador.app

import com.torrador.app.messaging.ConversationSummary
import com.torrador.app.messaging.MessagesViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class SignedInAppMessagesHideChat157(receiver: Any?) : FunctionReferenceImpl(1, receiver, MessagesViewModel::class.java, "hideChat", "hideChat(Lcom/torrador/app/messaging/ConversationSummary;)V", 0), Function1<ConversationSummary, Any?> { override fun invoke(p0: ConversationSummary): Unit = (receiver as MessagesViewModel).hideChat(p0) }
