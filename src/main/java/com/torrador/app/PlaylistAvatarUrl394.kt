/*
 * Maps an id string to the string returned by the playlist view model's avatarUrl.
 */
package com.torrador.app

import com.torrador.app.playlist.PlaylistViewModel

private class PlaylistAvatarUrl394(private val viewModel: PlaylistViewModel) : (String) -> String {
    override fun invoke(id: String) =
        viewModel.avatarUrl(id)
}
