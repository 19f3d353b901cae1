/*
 * Zero-argument reference bound to a MessagesViewModel; invoke calls markRequestsSeen on the cast
 * receiver and returns Unit.
 */
package com.torrador.app

import com.torrador.app.messaging.MessagesViewModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

private class SignedInAppMessagesMarkRequestsSeen161(receiver: Any?) : FunctionReferenceImpl(0, receiver, MessagesViewModel::class.java, "markRequestsSeen", "markRequestsSeen()V", 0), Function0<Any?> { override fun invoke(): Unit = (receiver as MessagesViewModel).markRequestsSeen() }
