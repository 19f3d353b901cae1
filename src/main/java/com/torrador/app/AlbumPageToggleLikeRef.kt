/*
 * Callback that takes a song id and passes it straight to the view model's toggleLike.
 */
package com.torrador.app

import com.torrador.app.album.AlbumPageViewModel

private class AlbumPageToggleLikeRef(private val viewModel: AlbumPageViewModel) : (String) -> Unit {
    override fun invoke(songId: String) {
        viewModel.toggleLike(songId)
    }
}
