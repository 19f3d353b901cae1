/*
 * Function object that maps an artwork path to the favourites view model's artworkUrl.
 */
package com.torrador.app

import com.torrador.app.profile.FavouritesViewModel

private class FavouritesArtworkUrl344(private val viewModel: FavouritesViewModel) : (String) -> String {
    override fun invoke(path: String): String = viewModel.artworkUrl(path)
}
