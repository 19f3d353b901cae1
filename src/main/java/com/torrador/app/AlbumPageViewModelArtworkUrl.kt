/*
 * Lets a held AlbumPageViewModel stand in wherever a (String) -> String function is expected.
 */
package com.torrador.app

import com.torrador.app.album.AlbumPageViewModel

/** Method-reference shim for [AlbumPageViewModel.artworkUrl]. */
private class AlbumPageViewModelArtworkUrl(private val receiver: AlbumPageViewModel) : (String) -> String {
    override fun invoke(p0: String) = receiver.artworkUrl(p0)
}
