/*
 * No-argument callback that forwards each invocation to toggleSaved on the captured view model.
 */
package com.torrador.app

import com.torrador.app.album.AlbumPageViewModel

private class AlbumPageToggleSavedRef(private val viewModel: AlbumPageViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.toggleSaved()
    }
}
