/*
 * Adapts a view model into a (String) -> String? function by forwarding each path to
 * artistImageUrl and returning its result.
 */
package com.torrador.app

import com.torrador.app.album.AlbumPageViewModel

private class AlbumPageArtistImageUrlRef(private val viewModel: AlbumPageViewModel) : (String) -> String? {
    override fun invoke(path: String) = viewModel.artistImageUrl(path)
}
