/*
 * Takes a track first and an artist second, and passes both to onTrackFeatureRemove unchanged.
 */
package com.torrador.app

import com.torrador.app.album.AlbumUploadViewModel

/** Reference-typed (see MySongsArtworkCropped). */
class AlbumTrackFeatureRemove(private val viewModel: AlbumUploadViewModel) : (String, String) -> Unit {
    override fun invoke(track: String, artist: String) = viewModel.onTrackFeatureRemove(track, artist)
}
