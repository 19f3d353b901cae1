/*
 * Forwards a genre string as received to the album view model's onGenreChange, returning nothing.
 */
package com.torrador.app

import com.torrador.app.album.AlbumUploadViewModel

/** Reference-typed (see MySongsArtworkCropped). */
class AlbumGenreChange(private val viewModel: AlbumUploadViewModel) : (String) -> Unit {
    override fun invoke(genre: String) = viewModel.onGenreChange(genre)
}
