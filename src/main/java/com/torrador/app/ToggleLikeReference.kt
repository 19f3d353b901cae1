/*
 * Turns the artist page's like toggle into a callback that takes an item id.
 */
package com.torrador.app

import com.torrador.app.artist.ArtistPageViewModel

@Suppress("FunctionName")
fun ToggleLikeReference(viewModel: ArtistPageViewModel) = { id: String ->
    viewModel.toggleLike(id)
}
