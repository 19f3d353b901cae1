/*
 * Wraps the view model as a function from String to nullable String that forwards each path to
 * artworkUrl.
 */
package com.torrador.app

import com.torrador.app.album.AlbumPageViewModel

private class AlbumPageArtworkUrlRef(private val viewModel: AlbumPageViewModel) : (String) -> String? {
    override fun invoke(path: String) = viewModel.artworkUrl(path)
}
