/*
 * Maps a cover string to a URL by returning whatever the album view model's coverUrl yields.
 */
package com.torrador.app

import com.torrador.app.album.AlbumUploadViewModel

/** Reference-typed (see MySongsArtworkCropped). */
class AlbumCoverUrl(private val viewModel: AlbumUploadViewModel) : (String) -> String {
    override fun invoke(cover: String): String = viewModel.coverUrl(cover)
}
