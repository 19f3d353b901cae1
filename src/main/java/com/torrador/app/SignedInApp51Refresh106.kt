/*
 * No-argument action bound to ArtistPageViewModel.refresh.
 */
package com.torrador.app

import com.torrador.app.artist.ArtistPageViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 0 and the refresh()V descriptor both describe a method with no parameters and no result.
 */
private class SignedInApp51Refresh106(
    viewModel: ArtistPageViewModel,
) : FunctionReferenceImpl(0, viewModel, ArtistPageViewModel::class.java, "refresh", "refresh()V", 0),
    Function0<Any?> {
    override fun invoke() {
        (receiver as ArtistPageViewModel).refresh()
    }
}
