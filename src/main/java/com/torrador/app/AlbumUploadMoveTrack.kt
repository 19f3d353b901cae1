/*
 * Exposes the upload view model's moveTrack as a (String, Int) -> Unit, forwarding the track id
 * and position as given.
 */
package com.torrador.app

import com.torrador.app.album.AlbumUploadViewModel

internal class AlbumUploadMoveTrack(private val viewModel: AlbumUploadViewModel) : (String, Int) -> Unit {
    override fun invoke(trackId: String, position: Int) {
        viewModel.moveTrack(trackId, position)
    }
}
