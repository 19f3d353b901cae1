/*
 * Relays the hide-track-names flag straight to onHideTrackNamesChange on the album view model.
 */
package com.torrador.app

import com.torrador.app.album.AlbumUploadViewModel

/** Reference-typed (see MySongsArtworkCropped). */
class AlbumHideTrackNamesChange(private val viewModel: AlbumUploadViewModel) : (Boolean) -> Unit {
    override fun invoke(hidden: Boolean) = viewModel.onHideTrackNamesChange(hidden)
}
