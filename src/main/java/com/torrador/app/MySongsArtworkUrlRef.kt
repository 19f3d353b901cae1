/*
 * Path-to-URL function that returns the songs view model's artworkUrl result, which may be null.
 */
package com.torrador.app

import com.torrador.app.song.MySongsViewModel

private class MySongsArtworkUrlRef(private val viewModel: MySongsViewModel) : (String) -> String? {
    override fun invoke(path: String) = viewModel.artworkUrl(path)
}
