/*
 * Forwards each string it receives to CollabTrustViewModel.onQueryChange on the bound receiver and
 * returns Unit, so one instance serves repeated calls.
 */
package com.torrador.app

import com.torrador.app.messaging.CollabTrustViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class SignedInAppCollabTrustQueryChange169(receiver: Any?) : FunctionReferenceImpl(1, receiver, CollabTrustViewModel::class.java, "onQueryChange", "onQueryChange(Ljava/lang/String;)V", 0), Function1<String, Any?> { override fun invoke(p0: String): Unit = (receiver as CollabTrustViewModel).onQueryChange(p0) }
