/*
 * Hands a String-to-String tag map, unchanged, to the album view model's onAlsoOnChange handler.
 */
package com.torrador.app

import com.torrador.app.album.AlbumUploadViewModel

/** Reference-typed (see MySongsArtworkCropped). */
class AlbumAlsoOnChange(private val viewModel: AlbumUploadViewModel) : (Map<String, String>) -> Unit {
    override fun invoke(tags: Map<String, String>) = viewModel.onAlsoOnChange(tags)
}
