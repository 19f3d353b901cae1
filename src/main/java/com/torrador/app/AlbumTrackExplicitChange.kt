/*
 * Forwards a track string and explicit flag, in that argument order, to the album view model's
 * onTrackExplicitChange.
 */
package com.torrador.app

import com.torrador.app.album.AlbumUploadViewModel

/** Reference-typed (see MySongsArtworkCropped). */
class AlbumTrackExplicitChange(private val viewModel: AlbumUploadViewModel) : (String, Boolean) -> Unit {
    override fun invoke(track: String, explicit: Boolean) = viewModel.onTrackExplicitChange(track, explicit)
}
