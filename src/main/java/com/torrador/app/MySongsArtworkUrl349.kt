/*
 * Function object that maps an artwork path to the view model's artworkUrl result.
 */
package com.torrador.app

import com.torrador.app.song.MySongsViewModel

private class MySongsArtworkUrl349(private val viewModel: MySongsViewModel) : (String) -> String {
    override fun invoke(path: String): String = viewModel.artworkUrl(path)
}
