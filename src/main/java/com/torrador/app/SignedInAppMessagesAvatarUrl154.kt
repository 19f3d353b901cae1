/*
 * One-argument function bound to a MessagesViewModel; invoke returns avatarUrl of the given
 * string, and the signature string records String in and out.
 */
package com.torrador.app

import com.torrador.app.messaging.MessagesViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class SignedInAppMessagesAvatarUrl154(receiver: Any?) : FunctionReferenceImpl(1, receiver, MessagesViewModel::class.java, "avatarUrl", "avatarUrl(Ljava/lang/String;)Ljava/lang/String;", 0), Function1<String, Any?> { override fun invoke(p0: String): String = (receiver as MessagesViewModel).avatarUrl(p0) }
