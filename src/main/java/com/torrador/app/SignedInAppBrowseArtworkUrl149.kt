/*
 * Forwards a string to BrowseViewModel.artworkUrl on the stored receiver; arity 1 given to
 * FunctionReferenceImpl matches the single parameter of Function1 here.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class SignedInAppBrowseArtworkUrl149(receiver: Any?) : FunctionReferenceImpl(1, receiver, BrowseViewModel::class.java, "artworkUrl", "artworkUrl(Ljava/lang/String;)Ljava/lang/String;", 0), Function1<String, Any?> { override fun invoke(p0: String): String = (receiver as BrowseViewModel).artworkUrl(p0) }
