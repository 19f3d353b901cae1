/*
 * Zero-argument callback that runs the view model's discard each time it is invoked.
 */
package com.torrador.app

import com.torrador.app.album.ArtistAlbumsViewModel

private class ArtistAlbumsDiscard355(private val viewModel: ArtistAlbumsViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.discard()
    }
}
