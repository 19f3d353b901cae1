/*
 * Zero-argument callback that calls save on the favourites view model.
 */
package com.torrador.app

import com.torrador.app.profile.FavouritesViewModel

private class FavouritesSave346(private val viewModel: FavouritesViewModel) : () -> Unit {
    override fun invoke() { viewModel.save() }
}
