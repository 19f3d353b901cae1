/*
 * Runs the playlist view model's toggleSave whenever this no-argument callback is invoked.
 */
package com.torrador.app

import com.torrador.app.playlist.PlaylistViewModel

private class PlaylistToggleSave394_18(private val viewModel: PlaylistViewModel) : () -> Unit {
    override fun invoke() =
        viewModel.toggleSave()
}
