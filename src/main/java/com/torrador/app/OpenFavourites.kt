/*
 * Opens favourites for a user, and skips the call entirely when userId is null.
 */
package com.torrador.app

import com.torrador.app.profile.FavouritesViewModel

suspend fun openFavourites(userId: String?, favouritesViewModel: FavouritesViewModel) {
    if (userId != null) {
        favouritesViewModel.open(userId)
    }
}
