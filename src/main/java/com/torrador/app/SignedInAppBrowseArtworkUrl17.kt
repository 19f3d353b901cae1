/*
 * Reference bound to a BrowseViewModel that maps a string to the artworkUrl result, usable
 * wherever a Function1 taking a String is expected.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class SignedInAppBrowseArtworkUrl17(receiver: Any?) : FunctionReferenceImpl(1, receiver, BrowseViewModel::class.java, "artworkUrl", "artworkUrl(Ljava/lang/String;)Ljava/lang/String;", 0), Function1<String, Any?> { override fun invoke(p0: String): String = (receiver as BrowseViewModel).artworkUrl(p0) }
