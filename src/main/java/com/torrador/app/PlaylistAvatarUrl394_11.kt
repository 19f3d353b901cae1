/*
 * Delegates each id lookup to the playlist view model's avatarUrl, returning its string unchanged.
 */
package com.torrador.app

import com.torrador.app.playlist.PlaylistViewModel

private class PlaylistAvatarUrl394_11(private val viewModel: PlaylistViewModel) : (String) -> String {
    override fun invoke(id: String) =
        viewModel.avatarUrl(id)
}
