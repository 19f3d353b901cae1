/*
 * Takes a track and then its new title, and passes both in that order to onTrackTitleChange.
 */
package com.torrador.app

import com.torrador.app.album.AlbumUploadViewModel

/** Reference-typed (see MySongsArtworkCropped). */
class AlbumTrackTitleChange(private val viewModel: AlbumUploadViewModel) : (String, String) -> Unit {
    override fun invoke(track: String, title: String) = viewModel.onTrackTitleChange(track, title)
}
