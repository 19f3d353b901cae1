/*
 * Forwards the track string to the album view model's removeTrack, without looking the track up
 * itself.
 */
package com.torrador.app

import com.torrador.app.album.AlbumUploadViewModel

/** Reference-typed (see MySongsArtworkCropped). */
class AlbumRemoveTrack(private val viewModel: AlbumUploadViewModel) : (String) -> Unit {
    override fun invoke(track: String) = viewModel.removeTrack(track)
}
