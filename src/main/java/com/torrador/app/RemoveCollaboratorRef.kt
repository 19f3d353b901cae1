/*
 * Binds a PlaylistViewModel as a one-argument function that forwards a String to
 * removeCollaborator.
 */
package com.torrador.app

import com.torrador.app.playlist.PlaylistViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class RemoveCollaboratorRef(receiver: Any) :
    FunctionReferenceImpl(1, receiver, PlaylistViewModel::class.java, "removeCollaborator", "removeCollaborator(Ljava/lang/String;)V", 0), (String) -> Any? {
    /**
     * Returns Unit, and the receiver cast throws for any receiver that is not a PlaylistViewModel.
     */
    override operator fun invoke(p0: String) {
        (this.receiver as PlaylistViewModel).removeCollaborator(p0)
    }
}
