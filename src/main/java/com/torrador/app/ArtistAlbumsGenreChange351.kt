/*
 * Callback object that passes each genre string straight to the view model's onGenreChange.
 */
package com.torrador.app

import com.torrador.app.album.ArtistAlbumsViewModel

private class ArtistAlbumsGenreChange351(private val viewModel: ArtistAlbumsViewModel) : (String) -> Unit {
    override fun invoke(genre: String) {
        viewModel.onGenreChange(genre)
    }
}
