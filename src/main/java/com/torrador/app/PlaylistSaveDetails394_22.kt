/*
 * Runs the playlist view model's saveDetails whenever this no-argument callback is invoked.
 */
package com.torrador.app

import com.torrador.app.playlist.PlaylistViewModel

private class PlaylistSaveDetails394_22(private val viewModel: PlaylistViewModel) : () -> Unit {
    override fun invoke() =
        viewModel.saveDetails()
}
