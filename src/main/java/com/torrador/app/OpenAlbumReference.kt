/*
 * Turns the navigation view model's album opening into a callback taking an album id.
 */
package com.torrador.app

import com.torrador.app.ui.navigation.NavigationViewModel

@Suppress("FunctionName")
fun OpenAlbumReference(viewModel: NavigationViewModel) = { id: String ->
    viewModel.openAlbum(id)
}
