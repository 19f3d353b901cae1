/*
 * Path-to-URL function that delegates to the held view model's artworkUrl and returns its nullable
 * result as is.
 */
package com.torrador.app

import com.torrador.app.album.AlbumPageViewModel

private class AlbumPageArtworkUrlRef4(private val viewModel: AlbumPageViewModel) : (String) -> String? {
    override fun invoke(path: String) = viewModel.artworkUrl(path)
}
