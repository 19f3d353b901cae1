/*
 * Maps an id string to whatever string the playlist view model's coverUrl returns.
 */
package com.torrador.app

import com.torrador.app.playlist.PlaylistViewModel

private class PlaylistCoverUrl394_10(private val viewModel: PlaylistViewModel) : (String) -> String {
    override fun invoke(id: String) =
        viewModel.coverUrl(id)
}
