/*
 * Callback object that passes each title string unchanged to the view model's onTitleChange.
 */
package com.torrador.app

import com.torrador.app.album.ArtistAlbumsViewModel

private class ArtistAlbumsTitleChange350(private val viewModel: ArtistAlbumsViewModel) : (String) -> Unit {
    override fun invoke(title: String) {
        viewModel.onTitleChange(title)
    }
}
