/*
 * Forwards a Boolean toggle as given to the album view model's onAiChange, returning nothing.
 */
package com.torrador.app

import com.torrador.app.album.AlbumUploadViewModel

/** Reference-typed (see MySongsArtworkCropped). */
class AlbumAiChange(private val viewModel: AlbumUploadViewModel) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) = viewModel.onAiChange(enabled)
}
