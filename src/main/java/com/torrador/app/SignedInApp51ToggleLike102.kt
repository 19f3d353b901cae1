/*
 * Bound action forwarding an id to ArtistPageViewModel.toggleLike.
 */
package com.torrador.app

import com.torrador.app.artist.ArtistPageViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Same method name as the browse like toggle, but the owner class here is ArtistPageViewModel.
 */
private class SignedInApp51ToggleLike102(
    viewModel: ArtistPageViewModel,
) : FunctionReferenceImpl(1, viewModel, ArtistPageViewModel::class.java, "toggleLike", "toggleLike(Ljava/lang/String;)V", 0),
    Function1<String, Any?> {
    override fun invoke(id: String) {
        (receiver as ArtistPageViewModel).toggleLike(id)
    }
}
