/*
 * Forwards each invite query string to the playlist view model's onInviteQueryChange.
 */
package com.torrador.app

import com.torrador.app.playlist.PlaylistViewModel

private class PlaylistInviteQueryChange394_2(private val viewModel: PlaylistViewModel) : (String) -> Unit {
    override fun invoke(query: String) =
        viewModel.onInviteQueryChange(query)
}
