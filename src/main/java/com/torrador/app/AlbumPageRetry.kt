/*
 * Exposes the album page view model's retry as a no-argument function, so callers can hold it
 * without the view model.
 */
package com.torrador.app

import com.torrador.app.album.AlbumPageViewModel

internal class AlbumPageRetry(private val viewModel: AlbumPageViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.retry()
    }
}
