/*
 * Exposes the upload view model's removeTrack as a (String) -> Unit, forwarding the track id as
 * given.
 */
package com.torrador.app

import com.torrador.app.album.AlbumUploadViewModel

internal class AlbumUploadRemoveTrack(private val viewModel: AlbumUploadViewModel) : (String) -> Unit {
    override fun invoke(trackId: String) {
        viewModel.removeTrack(trackId)
    }
}
