/*
 * Passes the cropped cover bytes straight to the playlist view model's onCoverCropped.
 */
package com.torrador.app

import com.torrador.app.playlist.PlaylistViewModel

private class PlaylistCoverCropped394_24(private val viewModel: PlaylistViewModel) : (ByteArray) -> Unit {
    override fun invoke(bytes: ByteArray) =
        viewModel.onCoverCropped(bytes)
}
