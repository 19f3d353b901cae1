/*
 * A no-argument action that triggers the album view model's saveDraft on every invocation.
 */
package com.torrador.app

import com.torrador.app.album.AlbumUploadViewModel

/** Reference-typed (see MySongsArtworkCropped). */
class AlbumSaveDraft(private val viewModel: AlbumUploadViewModel) : () -> Unit {
    override fun invoke() = viewModel.saveDraft()
}
