package com.torrador.app

import androidx.compose.runtime.State

import com.torrador.app.artist.ArtistPageViewModel
import com.torrador.app.profile.FavouritesUiState
import com.torrador.app.ui.navigation.NavigationViewModel

import kotlinx.coroutines.CoroutineScope

// Effect body: once the favourites are done, refreshes the own artist page and navigates back.
private class SignedInAppRefreshArtistPage(
    private val ownPageViewModel: ArtistPageViewModel,
    private val navigation: NavigationViewModel,
    private val favouritesState: State<FavouritesUiState>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Reads the favourites state only when the effect runs, so a later change to isDone does
     * nothing until the effect runs again.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        if (favouritesState.value.isDone) {
            // The refresh is requested before navigating back, and both happen only together.
            ownPageViewModel.refresh()
            navigation.back()
        }
    }
}
