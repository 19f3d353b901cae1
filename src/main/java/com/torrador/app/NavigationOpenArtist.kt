/*
 * Bound reference to NavigationViewModel.openArtist with arity 1, so a screen can hold it as a
 * plain string callback that only forwards its argument.
 */
package com.torrador.app

import kotlin.jvm.internal.FunctionReferenceImpl

internal class NavigationOpenArtist(
    receiver: com.torrador.app.ui.navigation.NavigationViewModel,
) : FunctionReferenceImpl(1, receiver, com.torrador.app.ui.navigation.NavigationViewModel::class.java, "openArtist", "openArtist(Ljava/lang/String;)V", 0), (String) -> Any? {
    override fun invoke(p1: String) = (receiver as com.torrador.app.ui.navigation.NavigationViewModel).openArtist(p1)
}
