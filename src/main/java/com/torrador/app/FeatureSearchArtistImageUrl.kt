/*
 * Resolves an artist string to an image URL by returning the feature search view model's
 * artistImageUrl result.
 */
package com.torrador.app

import com.torrador.app.song.FeatureSearchViewModel

/** Reference-typed (see MySongsArtworkCropped). */
class FeatureSearchArtistImageUrl(private val viewModel: FeatureSearchViewModel) : (String) -> String {
    override fun invoke(artist: String): String = viewModel.artistImageUrl(artist)
}
