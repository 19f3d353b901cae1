/*
 * Forwards each String argument to coverUrl on the held ArtistAlbumsViewModel and returns its
 * result unchanged.
 */
package com.torrador.app

import com.torrador.app.album.ArtistAlbumsViewModel

/** Method-reference shim for [ArtistAlbumsViewModel.coverUrl]. */
private class ArtistAlbumsViewModelCoverUrl(private val receiver: ArtistAlbumsViewModel) : (String) -> String {
    override fun invoke(p0: String) = receiver.coverUrl(p0)
}
