/*
 * Presents NavigationViewModel.closeNowPlaying as a no-argument Function0 that carries its owner,
 * name and JVM signature, and calls through on invoke.
 */
package com.torrador.app

import com.torrador.app.ui.navigation.NavigationViewModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

private class NavigationCloseNowPlaying(
    receiver: Any,
) : FunctionReferenceImpl(0, receiver, NavigationViewModel::class.java, "closeNowPlaying", "closeNowPlaying()V", 0),
    Function0<Any?> {
    override fun invoke() {
        (receiver as NavigationViewModel).closeNowPlaying()
    }
}
