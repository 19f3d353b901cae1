/*
 * Callback object that passes a song id to the view model's toggleSong.
 */
package com.torrador.app

import com.torrador.app.profile.FavouritesViewModel

private class FavouritesToggleSong345(private val viewModel: FavouritesViewModel) : (String) -> Unit {
    override fun invoke(id: String) { viewModel.toggleSong(id) }
}
