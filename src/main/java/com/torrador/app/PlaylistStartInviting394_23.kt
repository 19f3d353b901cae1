/*
 * Runs the playlist view model's startInviting whenever this no-argument callback is invoked.
 */
package com.torrador.app

import com.torrador.app.playlist.PlaylistViewModel

private class PlaylistStartInviting394_23(private val viewModel: PlaylistViewModel) : () -> Unit {
    override fun invoke() =
        viewModel.startInviting()
}
