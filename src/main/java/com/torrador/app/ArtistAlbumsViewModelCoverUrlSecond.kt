/*
 * Binds coverUrl to one ArtistAlbumsViewModel so it can be used as a (String) -> String value.
 */
package com.torrador.app

import com.torrador.app.album.ArtistAlbumsViewModel

private class ArtistAlbumsViewModelCoverUrlSecond(private val receiver: ArtistAlbumsViewModel) : (String) -> String {
    override fun invoke(p0: String) = receiver.coverUrl(p0)
}
