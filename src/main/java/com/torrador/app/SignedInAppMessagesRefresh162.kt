/*
 * Zero-argument function bound to a MessagesViewModel whose invoke calls refresh on that receiver
 * and returns Unit.
 */
package com.torrador.app

import com.torrador.app.messaging.MessagesViewModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

private class SignedInAppMessagesRefresh162(receiver: Any?) : FunctionReferenceImpl(0, receiver, MessagesViewModel::class.java, "refresh", "refresh()V", 0), Function0<Any?> { override fun invoke(): Unit = (receiver as MessagesViewModel).refresh() }
