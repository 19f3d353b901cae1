package com.torrador.app

import androidx.compose.runtime.State
import com.torrador.app.artist.ArtistPageViewModel
import com.torrador.app.profile.FavouritesUiState
import com.torrador.app.ui.navigation.NavigationViewModel

// Once the favourites have been saved, reload the own page and leave the screen.
suspend fun refreshOwnPage(
    ownPageViewModel: ArtistPageViewModel,
    navigation: NavigationViewModel,
    favouritesState: State<FavouritesUiState>
) {
    // Reads the state once per call; if it is not done, nothing is refreshed or left.
    if (favouritesState.value.isDone) {
        ownPageViewModel.refresh()
        // Leaves only after the refresh call has returned.
        navigation.back()
    }
}
