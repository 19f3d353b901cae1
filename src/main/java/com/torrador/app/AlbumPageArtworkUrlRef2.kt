/*
 * Exposes artworkUrl as a plain function value, where invoke passes the path through and returns
 * its possibly null result.
 */
package com.torrador.app

import com.torrador.app.album.AlbumPageViewModel

private class AlbumPageArtworkUrlRef2(private val viewModel: AlbumPageViewModel) : (String) -> String? {
    override fun invoke(path: String) = viewModel.artworkUrl(path)
}
