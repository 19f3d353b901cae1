/*
 * Exposes the album page view model's artworkUrl as a (String) -> String, passing the key and
 * result through unchanged.
 */
package com.torrador.app

import com.torrador.app.album.AlbumPageViewModel

internal class AlbumPageArtworkUrl(private val viewModel: AlbumPageViewModel) : (String) -> String {
    override fun invoke(artworkKey: String): String = viewModel.artworkUrl(artworkKey)
}
