/*
 * Forwards a track string and target index together to moveTrack, with no range check here.
 */
package com.torrador.app

import com.torrador.app.album.AlbumUploadViewModel

/** Reference-typed (see MySongsArtworkCropped). */
class AlbumMoveTrack(private val viewModel: AlbumUploadViewModel) : (String, Int) -> Unit {
    override fun invoke(track: String, index: Int) = viewModel.moveTrack(track, index)
}
