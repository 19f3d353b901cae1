/*
 * No-argument callback that forwards each invocation to togglePresave on the captured view model.
 */
package com.torrador.app

import com.torrador.app.album.AlbumPageViewModel

private class AlbumPageTogglePresaveRef(private val viewModel: AlbumPageViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.togglePresave()
    }
}
