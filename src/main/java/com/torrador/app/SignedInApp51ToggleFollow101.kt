/*
 * No-argument action that calls toggleFollow on the ArtistPageViewModel it was built with.
 */
package com.torrador.app

import com.torrador.app.artist.ArtistPageViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class SignedInApp51ToggleFollow101(
    viewModel: ArtistPageViewModel,
) : FunctionReferenceImpl(0, viewModel, ArtistPageViewModel::class.java, "toggleFollow", "toggleFollow()V", 0),
    Function0<Any?> {
    /**
     * No id is passed, since toggleFollow takes none.
     */
    override fun invoke() {
        (receiver as ArtistPageViewModel).toggleFollow()
    }
}
