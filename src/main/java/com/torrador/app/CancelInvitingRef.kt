/*
 * Binds a PlaylistViewModel as a no-argument function that calls its cancelInviting.
 */
package com.torrador.app

import com.torrador.app.playlist.PlaylistViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class CancelInvitingRef(receiver: Any) :
    FunctionReferenceImpl(0, receiver, PlaylistViewModel::class.java, "cancelInviting", "cancelInviting()V", 0), () -> Any? {
    /**
     * Runs cancelInviting and returns Unit, which satisfies the Any? result of the function type.
     */
    override operator fun invoke() {
        (this.receiver as PlaylistViewModel).cancelInviting()
    }
}
