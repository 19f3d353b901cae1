/*
 * Passes the album title text as received to the album view model's onTitleChange.
 */
package com.torrador.app

import com.torrador.app.album.AlbumUploadViewModel

/** Reference-typed (see MySongsArtworkCropped). */
class AlbumTitleChange(private val viewModel: AlbumUploadViewModel) : (String) -> Unit {
    override fun invoke(title: String) = viewModel.onTitleChange(title)
}
