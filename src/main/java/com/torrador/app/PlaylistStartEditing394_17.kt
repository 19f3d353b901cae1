/*
 * Runs the playlist view model's startEditing whenever this no-argument callback is invoked.
 */
package com.torrador.app

import com.torrador.app.playlist.PlaylistViewModel

private class PlaylistStartEditing394_17(private val viewModel: PlaylistViewModel) : () -> Unit {
    override fun invoke() =
        viewModel.startEditing()
}
