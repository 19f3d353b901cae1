/*
 * Passes the from and to positions, in that order, to the playlist view model's moveTrack.
 */
package com.torrador.app

import com.torrador.app.playlist.PlaylistViewModel

private class PlaylistMoveTrack394_15(private val viewModel: PlaylistViewModel) : (Int, Int) -> Unit {
    override fun invoke(from: Int, to: Int) =
        viewModel.moveTrack(from, to)
}
