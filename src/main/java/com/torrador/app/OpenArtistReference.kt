/*
 * Turns the navigation view model's artist opening into a callback taking an artist id.
 */
package com.torrador.app

import com.torrador.app.ui.navigation.NavigationViewModel

@Suppress("FunctionName")
fun OpenArtistReference(viewModel: NavigationViewModel) = { id: String ->
    viewModel.openArtist(id)
}
