/*
 * One-argument function bound to a NavigationViewModel; invoke passes the string to openArtist and
 * returns Unit, failing if the receiver is another type.
 */
package com.torrador.app

import com.torrador.app.ui.navigation.NavigationViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class SignedInAppOpenArtist142(receiver: Any?) : FunctionReferenceImpl(1, receiver, NavigationViewModel::class.java, "openArtist", "openArtist(Ljava/lang/String;)V", 0), Function1<String, Any?> { override fun invoke(p0: String): Unit = (receiver as NavigationViewModel).openArtist(p0) }
