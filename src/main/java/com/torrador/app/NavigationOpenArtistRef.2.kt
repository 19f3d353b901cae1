/*
 * Callback that takes an artist id and passes it unchanged to the navigation view model's
 * openArtist.
 */
package com.torrador.app

import com.torrador.app.ui.navigation.NavigationViewModel

private class NavigationOpenArtistRef(private val viewModel: NavigationViewModel) : (String) -> Unit {
    override fun invoke(artistId: String) {
        viewModel.openArtist(artistId)
    }
}
