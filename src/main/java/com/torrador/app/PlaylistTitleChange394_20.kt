/*
 * Forwards each new title value to the playlist view model's onTitleChange.
 */
package com.torrador.app

import com.torrador.app.playlist.PlaylistViewModel

private class PlaylistTitleChange394_20(private val viewModel: PlaylistViewModel) : (String) -> Unit {
    override fun invoke(value: String) =
        viewModel.onTitleChange(value)
}
