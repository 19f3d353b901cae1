/*
 * Runs the playlist view model's commitTrackOrder whenever this no-argument callback is invoked.
 */
package com.torrador.app

import com.torrador.app.playlist.PlaylistViewModel

private class PlaylistCommitTrackOrder394_16(private val viewModel: PlaylistViewModel) : () -> Unit {
    override fun invoke() =
        viewModel.commitTrackOrder()
}
