/*
 * Function object holding one view model, where each call returns artworkUrl for the given path,
 * null included.
 */
package com.torrador.app

import com.torrador.app.album.AlbumPageViewModel

private class AlbumPageArtworkUrlRef3(private val viewModel: AlbumPageViewModel) : (String) -> String? {
    override fun invoke(path: String) = viewModel.artworkUrl(path)
}
