/*
 * Invoking this () -> Unit calls save on the held FavouritesViewModel.
 */
package com.torrador.app

import com.torrador.app.profile.FavouritesViewModel

private class FavouritesViewModelSave(private val receiver: FavouritesViewModel) : () -> Unit {
    override fun invoke() = receiver.save()
}
