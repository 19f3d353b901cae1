/*
 * Bound reference to BrowseViewModel.toggleLike: invoke hands over the string and returns Unit,
 * which the V ending of the signature string reflects.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class SignedInAppBrowseToggleLike147(receiver: Any?) : FunctionReferenceImpl(1, receiver, BrowseViewModel::class.java, "toggleLike", "toggleLike(Ljava/lang/String;)V", 0), Function1<String, Any?> { override fun invoke(p0: String): Unit = (receiver as BrowseViewModel).toggleLike(p0) }
