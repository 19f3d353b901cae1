/*
 * One-argument reference bound to a MessagesViewModel that passes a MessageTab to selectTab; the
 * descriptor names the messaging package path of MessageTab.
 */
package com.torrador.app

import com.torrador.app.messaging.MessageTab
import com.torrador.app.messaging.MessagesViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class SignedInAppMessagesSelectTab156(receiver: Any?) : FunctionReferenceImpl(1, receiver, MessagesViewModel::class.java, "selectTab", "selectTab(Lcom/torrador/app/messaging/MessageTab;)V", 0), Function1<MessageTab, Any?> { override fun invoke(p0: MessageTab): Unit = (receiver as MessagesViewModel).selectTab(p0) }
