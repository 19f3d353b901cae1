/*
 * Adapts the playlist view model into a function that removes the collaborator with the given id.
 */
package com.torrador.app

import com.torrador.app.playlist.PlaylistViewModel

internal class PlaylistRemoveCollaborator(
    private val viewModel: PlaylistViewModel,
) : (String) -> Unit {
    override fun invoke(id: String): Unit { viewModel.removeCollaborator(id) }
}
