/*
 * Zero-argument callback that calls the view model's save on each invocation.
 */
package com.torrador.app

import com.torrador.app.album.ArtistAlbumsViewModel

private class ArtistAlbumsSave354(private val viewModel: ArtistAlbumsViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.save()
    }
}
