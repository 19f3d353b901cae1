/*
 * Exposes onGenreChange of one ArtistAlbumsViewModel as a (String) -> Unit function value.
 */
package com.torrador.app

import com.torrador.app.album.ArtistAlbumsViewModel

private class ArtistAlbumsViewModelOnGenreChange(private val receiver: ArtistAlbumsViewModel) : (String) -> Unit {
    override fun invoke(p0: String) = receiver.onGenreChange(p0)
}
