/*
 * Callback object that forwards each edited album description unchanged to the view model's
 * onDescriptionChange.
 */
package com.torrador.app

import com.torrador.app.album.ArtistAlbumsViewModel

private class ArtistAlbumsDescriptionChange352(private val viewModel: ArtistAlbumsViewModel) : (String) -> Unit {
    override fun invoke(description: String) {
        viewModel.onDescriptionChange(description)
    }
}
