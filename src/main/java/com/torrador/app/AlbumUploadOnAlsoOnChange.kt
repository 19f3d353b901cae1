/*
 * Exposes the upload view model's onAlsoOnChange as a function of a string map, handing the same
 * map straight through.
 */
package com.torrador.app

import com.torrador.app.album.AlbumUploadViewModel

internal class AlbumUploadOnAlsoOnChange(private val viewModel: AlbumUploadViewModel) : (Map<String, String>) -> Unit {
    override fun invoke(alsoOn: Map<String, String>) {
        viewModel.onAlsoOnChange(alsoOn)
    }
}
