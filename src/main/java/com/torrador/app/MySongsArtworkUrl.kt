/*
 * Exposes the my songs view model's artworkUrl as a (String) -> String, passing the key and result
 * through unchanged.
 */
package com.torrador.app

import com.torrador.app.song.MySongsViewModel

internal class MySongsArtworkUrl(private val viewModel: MySongsViewModel) : (String) -> String {
    override fun invoke(artworkKey: String): String = viewModel.artworkUrl(artworkKey)
}
