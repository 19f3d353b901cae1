/*
 * Forwards a track string and its early-availability flag, in that order, to
 * onTrackAvailableEarlyChange on the album view model.
 */
package com.torrador.app

import com.torrador.app.album.AlbumUploadViewModel

/** Reference-typed (see MySongsArtworkCropped). */
class AlbumTrackAvailableEarlyChange(private val viewModel: AlbumUploadViewModel) : (String, Boolean) -> Unit {
    override fun invoke(track: String, availableEarly: Boolean) =
        viewModel.onTrackAvailableEarlyChange(track, availableEarly)
}
