/*
 * Exposes the upload view model's saveDraft as a no-argument function, so callers can hold it
 * without the view model.
 */
package com.torrador.app

import com.torrador.app.album.AlbumUploadViewModel

internal class AlbumUploadSaveDraft(private val viewModel: AlbumUploadViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.saveDraft()
    }
}
