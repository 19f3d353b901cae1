/*
 * No-argument callback that calls retry on the view model captured at construction.
 */
package com.torrador.app

import com.torrador.app.album.AlbumPageViewModel

private class AlbumPageRetryRef(private val viewModel: AlbumPageViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.retry()
    }
}
