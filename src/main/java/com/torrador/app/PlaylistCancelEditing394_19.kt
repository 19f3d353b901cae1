/*
 * Runs the playlist view model's cancelEditing whenever this no-argument callback is invoked.
 */
package com.torrador.app

import com.torrador.app.playlist.PlaylistViewModel

private class PlaylistCancelEditing394_19(private val viewModel: PlaylistViewModel) : () -> Unit {
    override fun invoke() =
        viewModel.cancelEditing()
}
