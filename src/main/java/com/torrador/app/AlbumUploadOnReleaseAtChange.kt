/*
 * Exposes the upload view model's onReleaseAtChange as a (String?) -> Unit, forwarding the value,
 * null included, without checking it.
 */
package com.torrador.app

import com.torrador.app.album.AlbumUploadViewModel

internal class AlbumUploadOnReleaseAtChange(private val viewModel: AlbumUploadViewModel) : (String?) -> Unit {
    override fun invoke(releaseAt: String?) {
        viewModel.onReleaseAtChange(releaseAt)
    }
}
