package com.torrador.app

import com.torrador.app.profile.FavouritesViewModel

import kotlinx.coroutines.CoroutineScope

// Effect body: opens the favourites for the signed-in user, if there is one.
private class SignedInAppOpenFavourites(
    private val userId: String?,
    private val favouritesViewModel: FavouritesViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A null userId skips the call, so nothing is opened.
        userId?.let(favouritesViewModel::open)
    }
}
