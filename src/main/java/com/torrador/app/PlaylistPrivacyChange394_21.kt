/*
 * Forwards the public flag to the playlist view model's onPrivacyChange as a Boolean callback.
 */
package com.torrador.app

import com.torrador.app.playlist.PlaylistViewModel

private class PlaylistPrivacyChange394_21(private val viewModel: PlaylistViewModel) : (Boolean) -> Unit {
    override fun invoke(isPublic: Boolean) =
        viewModel.onPrivacyChange(isPublic)
}
