/*
 * Forwards each string argument to toggleSong on the held FavouritesViewModel.
 */
package com.torrador.app

import com.torrador.app.profile.FavouritesViewModel

private class FavouritesViewModelToggleSong(private val receiver: FavouritesViewModel) : (String) -> Unit {
    override fun invoke(p0: String) = receiver.toggleSong(p0)
}
