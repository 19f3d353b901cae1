/*
 * Forwards a nullable release time to onReleaseAtChange, so a null value is passed through
 * unchanged.
 */
package com.torrador.app

import com.torrador.app.album.AlbumUploadViewModel

/** Reference-typed (see MySongsArtworkCropped). */
class AlbumReleaseAtChange(private val viewModel: AlbumUploadViewModel) : (String?) -> Unit {
    override fun invoke(releaseAt: String?) = viewModel.onReleaseAtChange(releaseAt)
}
