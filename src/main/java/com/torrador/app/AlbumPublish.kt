/*
 * A no-argument action that calls the album view model's publish each time it is invoked.
 */
package com.torrador.app

import com.torrador.app.album.AlbumUploadViewModel

/** Reference-typed (see MySongsArtworkCropped). */
class AlbumPublish(private val viewModel: AlbumUploadViewModel) : () -> Unit {
    override fun invoke() = viewModel.publish()
}
