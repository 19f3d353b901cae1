/*
 * Lets a caller run unblock on one fixed ArtistPageViewModel through a plain Function0, without
 * depending on the view model type.
 */
package com.torrador.app

import com.torrador.app.artist.ArtistPageViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound function reference to ArtistPageViewModel.unblock().
internal class ArtistPageUnblockRef(receiver: ArtistPageViewModel) : FunctionReferenceImpl(0, receiver, ArtistPageViewModel::class.java, "unblock", "unblock()V", 0), Function0<Any?> {
    /**
     * Arity 0 in the constructor matches the empty parameter list in the descriptor unblock()V.
     */
    override fun invoke() {
        (receiver as ArtistPageViewModel).unblock()
    }
}
