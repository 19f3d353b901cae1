/*
 * Binds artworkUrl of one FavouritesViewModel into a (String) -> String function value.
 */
package com.torrador.app

import com.torrador.app.profile.FavouritesViewModel

private class FavouritesViewModelArtworkUrl(private val receiver: FavouritesViewModel) : (String) -> String {
    override fun invoke(p0: String) = receiver.artworkUrl(p0)
}
