/*
 * A zero-argument click action that hands the captured collaborator's user id to the remove
 * callback each time it runs.
 */
package com.torrador.app.ui.library

import com.torrador.app.playlist.PlaylistCollaborator

internal class RemoveCollaboratorAction(
    private val onRemoveCollaborator: (String) -> Unit,
    private val collaborator: PlaylistCollaborator,
) : () -> Unit {
    override fun invoke() {
        onRemoveCollaborator(collaborator.userId)
    }
}
