/*
 * No-argument action bound to ArtistPageViewModel.unblock.
 */
package com.torrador.app

import com.torrador.app.artist.ArtistPageViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 0 and unblock()V describe a parameterless void method on the receiver.
 */
private class SignedInApp51Unblock107(
    viewModel: ArtistPageViewModel,
) : FunctionReferenceImpl(0, viewModel, ArtistPageViewModel::class.java, "unblock", "unblock()V", 0),
    Function0<Any?> {
    override fun invoke() {
        (receiver as ArtistPageViewModel).unblock()
    }
}
