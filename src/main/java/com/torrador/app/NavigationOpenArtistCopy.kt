/*
 * Forwards its string to NavigationViewModel.openArtist, and the callback itself returns Unit.
 */
package com.torrador.app

import com.torrador.app.ui.navigation.NavigationViewModel

internal class NavigationOpenArtistCopy(private val viewModel: NavigationViewModel) : Function1<String, Unit> {
    override fun invoke(p1: String) = viewModel.openArtist(p1)
}
