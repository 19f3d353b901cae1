/*
 * Each call of this (String) -> String value forwards its argument straight to artworkUrl.
 */
package com.torrador.app

import com.torrador.app.album.AlbumPageViewModel

/** Method-reference shim for [AlbumPageViewModel.artworkUrl]. */
private class AlbumPageViewModelArtworkUrlSecond(private val receiver: AlbumPageViewModel) : (String) -> String {
    override fun invoke(p0: String) = receiver.artworkUrl(p0)
}
