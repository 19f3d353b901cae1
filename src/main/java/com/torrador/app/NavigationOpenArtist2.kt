/*
 * Adapts the navigation view model into a function that opens the artist whose id it receives,
 * returning nothing.
 */
package com.torrador.app

import com.torrador.app.ui.navigation.NavigationViewModel

internal class NavigationOpenArtist2(
    private val viewModel: NavigationViewModel,
) : (String) -> Unit {
    override fun invoke(artistId: String): Unit { viewModel.openArtist(artistId) }
}
