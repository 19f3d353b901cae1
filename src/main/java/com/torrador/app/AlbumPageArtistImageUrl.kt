/*
 * Exposes the album page view model's artistImageUrl as a (String) -> String, passing the key and
 * result through unchanged.
 */
package com.torrador.app

import com.torrador.app.album.AlbumPageViewModel

internal class AlbumPageArtistImageUrl(private val viewModel: AlbumPageViewModel) : (String) -> String {
    override fun invoke(artistKey: String): String = viewModel.artistImageUrl(artistKey)
}
