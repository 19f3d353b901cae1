/*
 * Forwards one artist string to MySongsViewModel's onFeatureRemove; unlike the album variant, no
 * track is passed.
 */
package com.torrador.app

import com.torrador.app.song.MySongsViewModel

/** Reference-typed (see MySongsArtworkCropped). */
class MySongsFeatureRemove(private val viewModel: MySongsViewModel) : (String) -> Unit {
    override fun invoke(artist: String) = viewModel.onFeatureRemove(artist)
}
