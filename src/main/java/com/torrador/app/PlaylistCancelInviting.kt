/*
 * Adapts the playlist view model into a no-argument function that cancels inviting.
 */
package com.torrador.app

import com.torrador.app.playlist.PlaylistViewModel

internal class PlaylistCancelInviting(
    private val viewModel: PlaylistViewModel,
) : () -> Unit {
    override fun invoke(): Unit { viewModel.cancelInviting() }
}
