/*
 * Passes cropped cover bytes to onCoverCropped; the same array reference is forwarded, with no
 * copy made here.
 */
package com.torrador.app

import com.torrador.app.album.AlbumUploadViewModel

/** Reference-typed (see MySongsArtworkCropped). */
class AlbumCoverCropped(private val viewModel: AlbumUploadViewModel) : (ByteArray) -> Unit {
    override fun invoke(cover: ByteArray) = viewModel.onCoverCropped(cover)
}
