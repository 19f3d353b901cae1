/*
 * Wraps the view model as a callback passing cropped cover bytes to onCoverCropped.
 */
package com.torrador.app

import com.torrador.app.album.ArtistAlbumsViewModel

private class ArtistAlbumsCoverCropped353(private val viewModel: ArtistAlbumsViewModel) : (ByteArray) -> Unit {
    override fun invoke(bytes: ByteArray) {
        viewModel.onCoverCropped(bytes)
    }
}
